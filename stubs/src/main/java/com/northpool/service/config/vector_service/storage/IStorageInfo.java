/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the stored tiles of a service.
 */
package com.northpool.service.config.vector_service.storage;

import com.northpool.service.config.data_source.IDataSourceInService;

public interface IStorageInfo {

    StorageInfoBean getBean();

    IDataSourceInService getDataSource();

    Integer getStartLevel();

    Integer getEndLevel();

    boolean isCompleted();

    /**
     * Drops the stored tiles; the stand-in stores none, so it only marks them incomplete.
     */
    void drop();
}
