/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the configuration of a vector tile service.
 */
package com.northpool.service.config.vector_service;

import com.northpool.service.config.vector_service.dataset.DataSetBean;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.config.vector_service.storage.StorageInfoBean;
import com.northpool.service.config.vector_service.utfgrid.UtfgridInfoBean;
import com.northpool.spatial.grid.Constants.GRID_UNIT;

import java.util.LinkedHashMap;
import java.util.Map;

public class VectorServiceBean {

    private String id;
    private GRID_UNIT gridUnit;
    private int[] origin;
    private double[] resolutions;
    private Map<String, DataSetBean> dataSetMap = new LinkedHashMap<>();
    private Map<String, LayerBean> layerMap = new LinkedHashMap<>();
    private StorageInfoBean storageInfo;
    private UtfgridInfoBean utfgridInfo;
    private CacheInfoBean cacheInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GRID_UNIT getGridUnit() {
        return gridUnit;
    }

    public void setGridUnit(GRID_UNIT gridUnit) {
        this.gridUnit = gridUnit;
    }

    public int[] getOrigin() {
        return origin;
    }

    public void setOrigin(int[] origin) {
        this.origin = origin;
    }

    public double[] getResolutions() {
        return resolutions;
    }

    public void setResolutions(double[] resolutions) {
        this.resolutions = resolutions;
    }

    public Map<String, DataSetBean> getDataSetMap() {
        return dataSetMap;
    }

    public void setDataSetMap(Map<String, DataSetBean> dataSetMap) {
        this.dataSetMap = dataSetMap;
    }

    public Map<String, LayerBean> getLayerMap() {
        return layerMap;
    }

    public void setLayerMap(Map<String, LayerBean> layerMap) {
        this.layerMap = layerMap;
    }

    public StorageInfoBean getStorageInfo() {
        return storageInfo;
    }

    public void setStorageInfo(StorageInfoBean storageInfo) {
        this.storageInfo = storageInfo;
    }

    public UtfgridInfoBean getUtfgridInfo() {
        return utfgridInfo;
    }

    public void setUtfgridInfo(UtfgridInfoBean utfgridInfo) {
        this.utfgridInfo = utfgridInfo;
    }

    public CacheInfoBean getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfoBean cacheInfo) {
        this.cacheInfo = cacheInfo;
    }
}
