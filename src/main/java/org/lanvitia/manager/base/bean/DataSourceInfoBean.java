/*
 * Mutable holder describing one spatial table a data service reads. It holds connection address
 * and credentials, the data source id and type name, the table with its geometry column, type and
 * SRID, and a SpatialDataSet reference. There is no logic: each property is a plain getter and
 * setter pair with no validation, so any field stays null until a caller sets it.
 */
package org.lanvitia.manager.base.bean;

import org.pumpkin.database.relation.database.bean.SpatialDataSet;

/**
 * 数据服务所用数据源的信息：数据源连接信息（address、user、password，取自 f_connection_content）及数据表信息
 */
public class DataSourceInfoBean {

    /**
     * address, user and password are stored exactly as given; no format is checked or parsed, so
     * empty or null values pass through to whoever opens the connection.
     */
    private String address;
    private String user;
    private String password;
    private String datasourceId;
    /**
     * 数据源类型名称，见 DataSourceType
     */
    private String dataSourceType;
    private String tableName;
    private String spatialField;
    private String spatialType;
    /**
     * The SRID is held as text, so no numeric check or conversion happens here.
     */
    private String srid;
    /**
     * The data set is stored by reference next to the descriptive fields; nothing here keeps it
     * consistent with tableName or the connection values.
     */
    private SpatialDataSet dataSet;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSpatialField() {
        return spatialField;
    }

    public void setSpatialField(String spatialField) {
        this.spatialField = spatialField;
    }

    public String getSpatialType() {
        return spatialType;
    }

    public void setSpatialType(String spatialType) {
        this.spatialType = spatialType;
    }

    public String getSrid() {
        return srid;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }

    public SpatialDataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(SpatialDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
