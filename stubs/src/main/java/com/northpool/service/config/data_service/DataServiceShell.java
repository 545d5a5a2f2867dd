/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data service over its bean; the table is read from the registered data source.
 */
package com.northpool.service.config.data_service;

import com.alibaba.fastjson.JSON;
import com.northpool.resources.datasource.db.DbField;
import com.northpool.resources.datatable.IField;
import com.northpool.resources.datatable.ISpatialField;
import com.northpool.resources.datatable.ITable;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.config.vector_service.storage.StorageInfoShell;
import com.northpool.spatial.Constants.GEO_TYPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataServiceShell implements IDataService {

    private final Client client;
    private final DataServiceBean bean;

    public DataServiceShell(Client client, DataServiceBean bean) {
        this.client = client;
        this.bean = bean;
    }

    @Override
    public String getId() {
        return bean.getId();
    }

    @Override
    public String getName() {
        return bean.getName();
    }

    @Override
    public DataServiceBean getBean() {
        return bean;
    }

    @Override
    public String getTableName() {
        return bean.getTableName();
    }

    @Override
    public String getDataSourceId() {
        return bean.getDataSourceId();
    }

    @Override
    public IDataSourceInService getDataSource() {
        return client.getDataSourcesManager().get(bean.getDataSourceId());
    }

    private Map<String, IField> columns() {
        IDataSourceInService source = getDataSource();
        ITable table = source == null ? null : source.getBean().getTable(bean.getTableName());
        if (table == null) {
            throw new IllegalStateException("未找到数据服务 " + getId() + " 的表 " + bean.getTableName());
        }
        return table.getFieldsInTableMap();
    }

    private static boolean spatial(IField field) {
        return field instanceof ISpatialField && ((ISpatialField) field).getGeoType() != null;
    }

    @Override
    public Map<String, IField> getFieldMap() {
        List<String> chosen = bean.getFields() == null ? new ArrayList<>() : Arrays.asList(bean.getFields());
        Map<String, IField> result = new LinkedHashMap<>();
        columns().forEach((name, field) -> {
            if (chosen.isEmpty() ? !spatial(field) : chosen.contains(name)) {
                result.put(name, field);
            }
        });
        return result;
    }

    @Override
    public ISpatialField getSpatialField() {
        Map<String, IField> columns = columns();
        IField field = columns.get(bean.getGeometryField());
        if (!spatial(field)) {
            field = columns.values().stream().filter(DataServiceShell::spatial).findFirst()
                    .orElseThrow(() -> new IllegalStateException("表 " + bean.getTableName() + " 没有空间字段"));
        }
        return (ISpatialField) field;
    }

    @Override
    public List<FieldsConfig> getFields() {
        List<FieldsConfig> result = new ArrayList<>();
        for (IField field : getFieldMap().values()) {
            DbField f = (DbField) field;
            result.add(new FieldsConfig(f.getFieldName(), f.getType(), f.isPrimaryKey()));
        }
        return result;
    }

    @Override
    public GEO_TYPE getGeoType() {
        return bean.getGeoType() != null ? GEO_TYPE.of(bean.getGeoType()) : getSpatialField().getGeoType();
    }

    @Override
    public IStorageInfo getStorageInfo() {
        return bean.getStorageInfo() == null ? null : new StorageInfoShell(client, bean.getStorageInfo());
    }

    @Override
    public void addStorageInfo(IStorageInfo storageInfo) {
        bean.setStorageInfo(storageInfo == null ? null : storageInfo.getBean());
    }

    @Override
    public IStorageInfo getFeatureTileInfo() {
        return null;
    }

    @Override
    public IStorageInfo getAreaTileInfo() {
        return null;
    }

    @Override
    public String toJson() {
        return JSON.toJSONString(bean);
    }
}
