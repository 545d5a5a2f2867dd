/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * measures, through PostGIS, the features of a data service that intersect a region.
 */
package com.northpool.service.manager.cell;

import com.alibaba.fastjson.JSONObject;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.ILayerLevel;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileDataCellManager implements ITileDataCellManager {

    private static final Logger LOG = LoggerFactory.getLogger(TileDataCellManager.class);

    private final Client client;

    public TileDataCellManager(Client client) {
        this.client = client;
    }

    @Override
    public byte[] getArea(String id, String layerName, String filter, String wkt, String fields, Object options) {
        IDataService dataService = dataService(id, layerName);
        IDataSourceInService source = dataService == null ? null : dataService.getDataSource();
        if (wkt == null || source == null || !(source.getBean() instanceof DbDataSource)) {
            return new byte[0];
        }
        String geom = DbDataSource.quote(dataService.getSpatialField().getFieldName());
        String sql = "select count(*), coalesce(sum(ST_Area(ST_Intersection(g, r))), 0), coalesce(sum(ST_Length(ST_Intersection(g, r))), 0)"
                + " from (select " + geom + " g, ST_GeomFromText(?, ST_SRID(" + geom + ")) r from "
                + DbDataSource.quote(dataService.getTableName()) + ") t where ST_Intersects(g, r)";
        try (Connection conn = ((DbDataSource) source.getBean()).connect();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, wkt);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                JSONObject result = new JSONObject(true);
                result.put("count", rs.getLong(1));
                result.put("area", rs.getDouble(2));
                result.put("length", rs.getDouble(3));
                return result.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOG.warn("面积统计失败: {}", e.getMessage());
            return new byte[0];
        }
    }

    private IDataService dataService(String id, String layerName) {
        IDataService dataService = client.getDataServiceManager().get(id);
        IVectorService vectorService = client.getVectorServiceManager().get(id);
        ILayer layer = dataService != null || vectorService == null ? null : vectorService.getLayerMap().get(layerName);
        if (layer != null) {
            ILayerLevel level = layer.getLevelMap().get(layer.getBeginLevel());
            dataService = level == null || level.getDataSet() == null ? null : level.getDataSet().getDataService();
        }
        return dataService;
    }
}
