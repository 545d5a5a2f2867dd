package org.lanvitia.manager.service.data;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.service.task.mvc.dao.TbTaskGroupDao;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;

/**
 * Registers data services through /service/data/register.do (other areas that need a data
 * service, e.g. map services, could share this).
 */
public abstract class DataServiceSupport extends IntegrationTest {

    @Value("${cachemongodb.uri}")
    private String cacheUri;

    @Autowired
    protected TbTaskGroupDao taskDao;

    /**
     * Geometry field "geom", fields "gid,name,kind,value" and grid unit "1" are fixed, so the
     * table must have those columns.
     */
    protected JSONObject register(String name, String groupId, String dataSourceId, String table, String gridId) throws Exception {
        return call("/service/data/register.do", "name", name, "groupId", groupId, "dataSourceId", dataSourceId, "tableName", table,
                "geometryField", "geom", "fields", "gid,name,kind,value", "gridId", gridId, "gridUnit", "1");
    }

    /**
     * A data service on a new table of that geometry type in the default group, on the built-in grid.
     */
    protected JSONObject dataService(String geometryType) throws Exception {
        // A random eight-character name in the default group "-1".
        return register("d-" + UUID.randomUUID().toString().substring(0, 8), "-1", dataSource(), spatialTable(geometryType), "-1")
                .getJSONObject("data");
    }

    /**
     * The in-process tile cache MongoDB registered through /datasource/save.do; returns its id.
     */
    protected String cacheSource() throws Exception {
        // The address is always the bare cacheUri. Only the name is random, so every cacheSource()
        // call points at the same MongoDB.
        JSONObject connection = new JSONObject();
        connection.put("address", cacheUri);
        return call("/datasource/save.do", "id", "", "name", "mongo-" + UUID.randomUUID(), "type", "7",
                "connectionContent", connection.toJSONString()).getJSONObject("data").getString("id");
    }

    /**
     * Same name/value pairing as migrate(), but with no shared session.
     */
    protected JSONObject call(String path, String... params) throws Exception {
        var request = post(path).with(login());
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * The task once it has ended, or as it stands after ten seconds.
     */
    protected TbCutTaskGroupEntity finished(String taskId) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, about ten seconds in all. get() throws if the
        // task row does not exist.
        for (int i = 0; i < 100 && taskDao.findById(taskId).get().getEndTime() == null; i++) {
            Thread.sleep(100);
        }
        // Returned even if it has not ended; callers check its status.
        return taskDao.findById(taskId).get();
    }

    /**
     * The message is shown when the reason is missing, so a wrong refusal is visible in the
     * failure.
     */
    protected static void refused(JSONObject body, String reason) {
        assertFalse(body.getBooleanValue("success"));
        assertTrue(body.getString("msg").contains(reason), body.getString("msg"));
    }
}
