/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the configuration of a data service: a table of a data source, served with the
 * chosen fields.
 */
package com.northpool.service.config.data_service;

import com.northpool.service.config.vector_service.storage.StorageInfoBean;
import com.northpool.spatial.grid.Constants.GRID_UNIT;

public class DataServiceBean {

    private String id;
    private String name;
    private String geometryField;
    private String dataSourceId;
    private String tableName;
    private String[] fields;
    private GRID_UNIT gridUnit;
    private DataServiceAdvancedOptions advancedOptions;
    private String filter;
    private String geoType;
    private StorageInfoBean storageInfo;

    public DataServiceBean() {
    }

    /**
     * readOnly: not used by the stand-in.
     */
    public DataServiceBean(String id, String geometryField, String dataSourceId, String tableName, boolean readOnly,
            String[] fields, StorageInfoBean storageInfo) {
        this.id = id;
        this.geometryField = geometryField;
        this.dataSourceId = dataSourceId;
        this.tableName = tableName;
        this.fields = fields;
        this.storageInfo = storageInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeometryField() {
        return geometryField;
    }

    public void setGeometryField(String geometryField) {
        this.geometryField = geometryField;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public GRID_UNIT getGridUnit() {
        return gridUnit;
    }

    public void setGridUnit(GRID_UNIT gridUnit) {
        this.gridUnit = gridUnit;
    }

    public DataServiceAdvancedOptions getAdvancedOptions() {
        return advancedOptions;
    }

    public void setAdvancedOptions(DataServiceAdvancedOptions advancedOptions) {
        this.advancedOptions = advancedOptions;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getGeoType() {
        return geoType;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }

    public StorageInfoBean getStorageInfo() {
        return storageInfo;
    }

    public void setStorageInfo(StorageInfoBean storageInfo) {
        this.storageInfo = storageInfo;
    }
}
