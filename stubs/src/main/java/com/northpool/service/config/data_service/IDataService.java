/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data service registered in the engine. Its fields and geometry column are read from
 * the table in its data source.
 */
package com.northpool.service.config.data_service;

import com.northpool.resources.datatable.IField;
import com.northpool.resources.datatable.ISpatialField;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.spatial.Constants.GEO_TYPE;

import java.util.List;
import java.util.Map;

public interface IDataService {

    static IDataService create(Client client, DataServiceBean bean) {
        return new DataServiceShell(client, bean);
    }

    String getId();

    String getName();

    DataServiceBean getBean();

    String getTableName();

    String getDataSourceId();

    IDataSourceInService getDataSource();

    /**
     * The service's fields by name (all non-geometry columns when none are chosen).
     */
    Map<String, IField> getFieldMap();

    ISpatialField getSpatialField();

    List<FieldsConfig> getFields();

    GEO_TYPE getGeoType();

    IStorageInfo getStorageInfo();

    void addStorageInfo(IStorageInfo storageInfo);

    /**
     * Feature tiles built for area statistics; the stand-in builds none, so null.
     */
    IStorageInfo getFeatureTileInfo();

    /**
     * Area-union tiles built for area statistics; the stand-in builds none, so null.
     */
    IStorageInfo getAreaTileInfo();

    String toJson();
}
