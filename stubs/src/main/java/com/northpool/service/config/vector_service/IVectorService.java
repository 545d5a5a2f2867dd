/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a vector tile service registered in the engine: layers drawn from data sets, on a
 * tile grid, with its stored tiles, UTFGrid and render cache.
 */
package com.northpool.service.config.vector_service;

import com.northpool.service.client.Client;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.config.vector_service.utfgrid.IUtfgridInfo;
import com.northpool.spatial.grid.Grid;

import java.util.List;
import java.util.Map;

import org.bson.Document;

public interface IVectorService {

    String getId();

    VectorServiceBean getBean();

    Client getClient();

    Grid getGridTree();

    Map<String, ILayer> getLayerMap();

    List<String> getDataServiceIds();

    IStorageInfo getStorageInfo();

    void addStorageInfo(IStorageInfo storageInfo);

    IUtfgridInfo getUtfgridInfo();

    void addUtfgridInfo(IUtfgridInfo utfgridInfo);

    ICacheable getCacheInfo();

    void addCacheInfo(ICacheable cacheInfo);

    String toJson();

    Document toDocument();
}
