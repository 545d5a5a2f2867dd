/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the UTFGrid settings of a service.
 */
package com.northpool.service.config.vector_service.utfgrid;

import com.northpool.service.config.vector_service.storage.IStorageInfo;

public interface IUtfgridInfo {

    UtfgridInfoBean getBean();

    IStorageInfo getStorageInfo();
}
