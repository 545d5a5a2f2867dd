/*
 * Exercises the /sync endpoints through which an outside app hands over a data service that exists
 * only in the engine. engineOnly() builds such a service by registering one and then deleting its
 * tb_data_service and tb_datasource rows; save() posts it back through /sync/data/save.do. The
 * tests read the stored rows back with JDBC, then check that deletes through /sync are refused for
 * a user who doesn't own the service and for a data service that a map service still uses.
 */
package org.lanvitia.manager.service.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.lanvitia.manager.service.data.DataServiceSupport;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

class SyncTest extends DataServiceSupport {

    @Autowired
    TbVectorServiceDao vectorServiceDao;

    /**
     * A data service known to the engine only, as an app that made it there leaves it: its rows
     * and its data source's row are dropped after registering.
     */
    JSONObject engineOnly() throws Exception {
        JSONObject data = dataService("POLYGON");
        // The rows are deleted with plain SQL, so the engine's copy stays while the database
        // forgets the service and its data source.
        jdbc.update("DELETE FROM tb_data_service WHERE f_id = ?", data.getString("id"));
        jdbc.update("DELETE FROM tb_datasource WHERE f_id = ?", data.getString("dataSourceId"));
        return data;
    }

    /**
     * Posts the engine service's id, name and data source id with the given userId, a source app
     * name, an extent and a filter config; geometry field and type are not sent.
     */
    JSONObject save(JSONObject data, String userId) throws Exception {
        return call("/sync/data/save.do", "dataServiceId", data.getString("id"), "dataServiceName", data.getString("name"),
                "dataSourceId", data.getString("dataSourceId"), "userId", userId, "sourceName", "app-1",
                "extent", "{\"xmin\":116.1,\"xmax\":116.35}", "editConfig", "true", "config", "{\"filter\":\"kind = 1\"}");
    }

    @Test
    void saveStoresTheEngineDataServiceAndItsSourceThenInfoTellsOfThem() throws Exception {
        JSONObject data = engineOnly();
        String id = data.getString("id");
        // A userId of only a blank is refused.
        refused(save(data, " "), "userId");
        assertTrue(save(data, "u-1").getBooleanValue("success"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM tb_data_service WHERE f_id = ?", id);
        assertEquals("u-1", row.get("f_userid"));
        // Geometry field and type are stored although save() never sent them.
        assertEquals("geom", row.get("f_geometry_field"));
        assertEquals("POLYGON", row.get("f_geometry_type"));
        // f_info holds JSON; the PostgreSQL ->> operator reads its filter as text.
        assertEquals("kind = 1", jdbc.queryForObject("SELECT f_info->>'filter' FROM tb_data_service WHERE f_id = ?", String.class, id));
        // The data source row was recreated and records the sourceName sent by save().
        assertEquals("app-1", jdbc.queryForObject("SELECT f_source_app FROM tb_datasource WHERE f_id = ?", String.class,
                data.getString("dataSourceId")));

        // The answer maps each requested service id to its source's connection and table details.
        JSONObject info = call("/sync/data/datasourceInfo.do", "serviceIds", id).getJSONObject("data").getJSONObject(id);
        assertEquals("postgres", info.getString("user"));
        // The password comes back as an empty string.
        assertEquals("", info.getString("password"));
        assertEquals(data.getString("tableName"), info.getString("tableName"));
        assertEquals("geom", info.getString("spatialField"));
        assertEquals("4326", info.getString("srid"));
        assertEquals("POLYGON", info.getString("spatialType"));
        assertNotNull(info.getJSONObject("dataSet"));
        // Without serviceIds the call is refused.
        refused(call("/sync/data/datasourceInfo.do"), "serviceIds");
    }

    @Test
    void deletesCheckTheOwnerTheUseAndTheName() throws Exception {
        JSONObject data = engineOnly();
        String id = data.getString("id");
        save(data, "u-1");
        // u-2 is not the user the service was saved for, so the delete is refused.
        refused(call("/sync/data/delete.do", "serviceId", id, "userId", "u-2"), "不属于");
        TbVectorServiceEntity map = new TbVectorServiceEntity();
        map.setId(UUID.randomUUID().toString());
        map.setName("map-" + map.getId());
        map.setUserid("u-1");
        map.setDataServiceIds(new String[]{id});
        vectorServiceDao.save(map);
        // The owner's delete is refused too while a map service lists the data service.
        refused(call("/sync/data/delete.do", "serviceId", id, "userId", "u-1"), "正被其他地图服务使用");

        refused(call("/sync/vector/delete.do", "serviceId", map.getId(), "userId", "u-2"), "不属于");
        // Deleting the map service needs its owner as well.
        assertTrue(call("/sync/vector/delete.do", "serviceId", map.getId(), "userId", "u-1").getBooleanValue("success"));
        assertTrue(vectorServiceDao.findById(map.getId()).isEmpty());
        // The map service is already gone, so deleting it by name fails.
        assertFalse(call("/sync/vector/deleteByName.do", "name", map.getName()).getBooleanValue("success"));
        // With no map service left, the owner's delete goes through and removes the row.
        assertTrue(call("/sync/data/delete.do", "serviceId", id, "userId", "u-1").getBooleanValue("success"));
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM tb_data_service WHERE f_id = ?", Integer.class, id));
    }
}
