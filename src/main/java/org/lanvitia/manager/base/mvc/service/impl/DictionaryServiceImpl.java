/*
 * Builds a fresh JSON object of front-end settings on each call. It holds the servlet context
 * path, the login flag and assorted URLs from injected configuration, plus map projection
 * constants. It also holds lookup tables for geometry aliases, data source types and service
 * abilities. Nothing is cached, so configuration getters are read and the tables rebuilt on every
 * request.
 */
package org.lanvitia.manager.base.mvc.service.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pumpkin.database.relation.database.constants.ProjSRIDType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.constants.AbilityType;
import org.lanvitia.manager.base.constants.GeometryType;
import org.lanvitia.manager.base.mvc.service.IDictionaryService;
import org.lanvitia.manager.config.MapServerConfig;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.datasource.datasource.mvc.bean.DataSourceType;

@Service
public class DictionaryServiceImpl implements IDictionaryService {

    @Autowired
    private MapServerConfig mapServerConfig;

    /**
     * This is published under the projectName key, so that value is the context path rather than a
     * separate name setting.
     */
    @Value("${server.servlet.context-path}")
    private String baseUrl;

    @Autowired
    private ProjectConfig projectConfig;

    /**
     * 获取字典
     */
    @Override
    public Object getDictionary() {
        // Key spellings mix camelCase and PascalCase, and each is part of the returned JSON.
        // Renaming a key changes what the endpoint sends.
        JSONObject dictionary = new JSONObject();
        // 获取项目名称
        dictionary.put("projectName", baseUrl);
        // 是否需要登陆
        dictionary.put("login", projectConfig.getLogin());
        // 获取地图服务器url
        dictionary.put("MapServerUrl", mapServerConfig.getUrl());
        // 获取地图默认中心点
        dictionary.put("DefaultCenter", mapServerConfig.getDefaultCenter());
        // 获取地图投影类型
        dictionary.put("ProjSRID", ProjSRIDType.ProjSRID);
        // 获取地图投影的单位
        dictionary.put("ProjSRIDUnit", ProjSRIDType.ProjSRIDUnit);
        // 几何类型别名
        Map<String, String> geomTypeAlias = new HashMap<>();
        // Built from values(), so each GeometryType constant appears once, keyed by its constant
        // name. A new constant shows up here without further edits.
        for (GeometryType type : GeometryType.values()) {
            geomTypeAlias.put(type.name(),type.getAlias());
        }
        dictionary.put("GeomTypeAlias", geomTypeAlias);
        // 数据种类
        Map<Integer, String> vector = new HashMap<>();
        // Unlike the geometry table, these entries are listed by hand, so a new DataSourceType
        // constant appears only once added here. Keys are the numeric codes, so two constants
        // sharing a code would leave only the later put.
        vector.put(DataSourceType.ORACLE.getCode(), DataSourceType.ORACLE.getName());
        vector.put(DataSourceType.POSTGRESQL.getCode(), DataSourceType.POSTGRESQL.getName());
        vector.put(DataSourceType.MYSQL.getCode(), DataSourceType.MYSQL.getName());
        vector.put(DataSourceType.MONGODB.getCode(), DataSourceType.MONGODB.getName());
        vector.put(DataSourceType.KINGBASE.getCode(), DataSourceType.KINGBASE.getName());
        vector.put(DataSourceType.HIGHGO.getCode(), DataSourceType.HIGHGO.getName());
        vector.put(DataSourceType.FGDB.getCode(), DataSourceType.FGDB.getName());
        vector.put(DataSourceType.SHP.getCode(), DataSourceType.SHP.getName());
        // The raster group holds just the OSS type.
        Map<Integer, String> raster = new HashMap<>();
        raster.put(DataSourceType.OSS.getCode(), DataSourceType.OSS.getName());
        // Groups the two code-to-name tables, giving a shape like {vector:{code:name,...},
        // raster:{code:name}}.
        Map<String, Map<Integer,String>> datasource = new HashMap<>();
        datasource.put("vector", vector);
        datasource.put("raster", raster);
        dictionary.put("Datasource", datasource);
        // 地图集地址
        dictionary.put("AtlasMapUrl", projectConfig.getAtlasMapUrl());
        // 在线办公地址
        dictionary.put("ToolsUrl", projectConfig.getToolsUrl());
        // 矢量切片下载服务地址
        dictionary.put("TileExportUrl", projectConfig.getTileExportUrl());
        // 底图版权说明信息
        dictionary.put("Copyright", projectConfig.getCopyright());
        // 是否开启服务商注册模式
        dictionary.put("hasStoreRegister", projectConfig.getHasStoreRegister());
        // 是否开启切片更新同时自动删除旧切片
        dictionary.put("updateRemoveOldTile", projectConfig.getUpdateRemoveOldTile());
        // 支持的服务能力
        List<String> serviceAbilityType = new ArrayList<>();
        // A hand-picked list of ability names in insertion order, unlike the hash maps above,
        // whose key order is unspecified.
        serviceAbilityType.add(AbilityType.AREASTATISTICS.getName());
        serviceAbilityType.add(AbilityType.LENTHSTATISTICS.getName());
        serviceAbilityType.add(AbilityType.COUNTSTATISTIC.getName());
        dictionary.put("serviceAbilityType",serviceAbilityType);
        return dictionary;
    }

}
