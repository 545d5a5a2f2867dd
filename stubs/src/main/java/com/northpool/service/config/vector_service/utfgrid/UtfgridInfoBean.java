/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the UTFGrid (feature picking) settings of a service and where its grids are stored.
 */
package com.northpool.service.config.vector_service.utfgrid;

import com.northpool.service.config.vector_service.storage.StorageInfoBean;

public class UtfgridInfoBean {

    private Integer sampling;
    private String mergeFields;
    private StorageInfoBean storageInfo;
    private Integer startLevel;
    private Integer endLevel;

    public UtfgridInfoBean() {
    }

    public UtfgridInfoBean(Integer sampling, String mergeFields, StorageInfoBean storageInfo, Integer startLevel, Integer endLevel) {
        this.sampling = sampling;
        this.mergeFields = mergeFields;
        this.storageInfo = storageInfo;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
    }

    public Integer getSampling() {
        return sampling;
    }

    public void setSampling(Integer sampling) {
        this.sampling = sampling;
    }

    public String getMergeFields() {
        return mergeFields;
    }

    public void setMergeFields(String mergeFields) {
        this.mergeFields = mergeFields;
    }

    public StorageInfoBean getStorageInfo() {
        return storageInfo;
    }

    public void setStorageInfo(StorageInfoBean storageInfo) {
        this.storageInfo = storageInfo;
    }

    public Integer getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(Integer startLevel) {
        this.startLevel = startLevel;
    }

    public Integer getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(Integer endLevel) {
        this.endLevel = endLevel;
    }
}
