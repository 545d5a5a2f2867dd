/*
 * Exercises the data service endpoints end to end through MockMvc. Each test checks the JSON the
 * server answers with, and also the database rows, the engine's managers reached through
 * MapServerClient and, for cuts, the status messages published on the broker channel. Services,
 * groups and tables get random suffixes, so repeated runs against the same database don't hit the
 * name checks. Cut and area tasks run asynchronously, so the tests wait on them through
 * finished(), which polls the task row until it has an end time or about ten seconds have passed.
 */
package org.lanvitia.manager.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.config.vector_service.storage.StorageInfoBean;
import com.northpool.service.manager.task.ITileDispatchTask;
import com.northpool.tiledispatch.task.TileDispatchTaskManager;
import com.northpool.tiledispatch.task.group.TileDispatchTaskGroup;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.mock.web.MockMultipartFile;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.log.mvc.dao.OperateLogRepository;
import org.lanvitia.manager.service.data.mvc.dao.TbServiceAbilityDao;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;

class DataServiceTest extends DataServiceSupport {

    /**
     * Gives access to the engine's data and vector service managers, so a test can tell whether a
     * change reached the engine and not just the database.
     */
    @Autowired
    MapServerClient msClient;
    @Autowired
    OperateLogRepository logDao;
    @Autowired
    TbVectorServiceDao vectorServiceDao;
    @Autowired
    TbStyleDao styleDao;
    /**
     * The cut test subscribes to this channel to see the task status messages the server
     * publishes.
     */
    @Autowired
    SubscribableChannel brokerChannel;
    @Autowired
    TbServiceAbilityDao abilityDao;

    @Test
    void groupsRegisterListDetailUpdateAndDelete() throws Exception {
        // Eight characters of a UUID suffix every name this test creates, so the duplicate-name
        // refusals it tests are the only ones it meets.
        String key = UUID.randomUUID().toString().substring(0, 8);
        // refused() asserts success is false and that msg contains the given text; here it is a
        // group name that already exists.
        refused(call("/service/data/group/save.do", "name", "默认节点"), "已存在");
        assertTrue(call("/service/data/group/save.do", "name", "g-" + key).getBooleanValue("success"));
        // Saving a group doesn't hand its id back, so the id is found in the list by name; get()
        // fails the test if the group is missing.
        String groupId = call("/service/data/group/list.do").getJSONArray("data").stream().map(JSONObject.class::cast)
                .filter(g -> g.getString("name").equals("g-" + key)).findFirst().get().getString("id");
        String source = dataSource();
        String table = spatialTable("POLYGON");

        // The gridId "-1" is the built-in grid, whose detail is checked further down.
        JSONObject data = register("a-" + key, groupId, source, table, "-1").getJSONObject("data");
        String id = data.getString("id");
        assertEquals("POLYGON", data.getString("geometryType"));
        // info arrives as a JSON string inside data and is parsed a second time; its bounds are
        // the extent computed from the table's rows, compared within 1e-9.
        JSONObject info = JSON.parseObject(data.getString("info"));
        assertEquals(116.1, info.getDoubleValue("xmin"), 1e-9);
        assertEquals(116.35, info.getDoubleValue("xmax"), 1e-9);
        assertEquals(39.05, info.getDoubleValue("ymax"), 1e-9);
        // Registering creates both an engine data service and an engine vector service under the
        // same id; deletion later removes both.
        assertNotNull(msClient.getClient().getDataServiceManager().get(id));
        assertNotNull(msClient.getClient().getVectorServiceManager().get(id));
        // A LIKE match on the log detail with the group name before the service name; one
        // registration gives exactly one matching entry.
        assertEquals(1, logDao.count(new QuerySpecification<>("Q_detail_S_LK=%g-" + key + "%a-" + key + "%")));
        // the same name in the group, and a table without geometry, are refused
        refused(register("a-" + key, groupId, source, table, "-1"), "已存在");
        // A table with no geometry column, so register() cannot find its "geom" field and is
        // refused.
        jdbc.execute("CREATE TABLE p_" + key + " (gid integer, name varchar(10))");
        refused(register("p-" + key, groupId, source, "p_" + key, "-1"), "没有空间字段");

        JSONObject second = new JSONObject();
        // The copy keeps every field of the first service but drops its id, so register/mult.do
        // creates a new one; the name changes because a second "a-" name in the group would be
        // refused.
        second.putAll(data);
        second.remove("id");
        second.put("name", "b-" + key);
        // an info without the polygon label flags registers too
        second.put("info", "{\"filter\":\"kind = 1\"}");
        assertTrue(call("/service/data/register/mult.do", "datas", "[" + second + "]").getBooleanValue("success"));
        // The group now holds the service registered singly and the one from register/mult.do.
        assertEquals(2, call("/service/data/list.do", "groupId", groupId).getJSONObject("data").getIntValue("totalElements"));
        JSONObject detail = call("/service/data/detail.do", "id", id).getJSONObject("data");
        assertNotNull(detail.getJSONObject("datasource").getString("name"));
        // The detail names the data source but leaves out its password.
        assertNull(detail.getJSONObject("datasource").get("password"));
        // The built-in grid's detail lists 31 resolutions.
        assertEquals(31, detail.getJSONObject("grid").getJSONArray("resolutions").size());

        // a map service uses it: delete refused; rename rewrites that map service's style layers
        TbVectorServiceEntity map = new TbVectorServiceEntity();
        map.setId(UUID.randomUUID().toString());
        map.setName("map-" + key);
        // The map service refers to the data service by id; that link is what blocks deletion
        // below.
        map.setDataServiceIds(new String[]{id});
        vectorServiceDao.save(map);
        TbStyleEntity style = new TbStyleEntity();
        style.setId(UUID.randomUUID().toString());
        // The style is tied to the map service through its name; its content names the data
        // service once directly and once with a "_label" suffix inside nested children, both of
        // which a rename must rewrite.
        style.setBelongService("map-" + key);
        style.setStylecontent(GzipUtils.compress("{\"layers\":[{\"data\":\"a-" + key + "\"},{\"children\":[{\"data\":\"a-" + key
                + "_label\"}]}]}", "UTF-8"));
        styleDao.save(style);
        // The refusal message names the map service that still uses the data service.
        refused(call("/service/data/delete.do", "ids", id), "map-" + key);

        // The field list includes "nothing", which is not a column of the table.
        assertTrue(call("/service/data/update.do", "id", id, "name", "c-" + key, "groupId", groupId, "fields", "name,kind,nothing",
                "geomField", "geom", "editConfig", "true", "config", "{\"filter\":\"kind = 1\",\"hasPolygonLabel\":true,\"polygonLabelCenter\":true}")
                .getBooleanValue("success"));
        JSONObject updated = call("/service/data/detail.do", "id", id).getJSONObject("data");
        assertEquals("c-" + key, updated.getString("name"));
        // Of "name,kind,nothing" only the existing columns are kept, giving ["name","kind"].
        assertEquals("[\"name\",\"kind\"]", updated.getJSONArray("fields").toJSONString());
        assertEquals("kind = 1", JSON.parseObject(updated.getString("info")).getString("filter"));
        // The rename reaches the engine's copy as well as the database row.
        assertEquals("c-" + key, msClient.getClient().getDataServiceManager().get(id).getName());
        assertEquals("{\"layers\":[{\"data\":\"c-" + key + "\"},{\"children\":[{\"data\":\"c-" + key + "_label\"}]}]}",
                GzipUtils.uncompressed(styleDao.findById(style.getId()).get().getStylecontent()));
        assertTrue(call("/service/data/updateEngineCache.do", "id", id).getBooleanValue("success"));
        assertTrue(call("/service/data/updateAll.do").getBooleanValue("success"));
        assertEquals(1, call("/service/data/name/match.do", "names", "c-" + key).getJSONArray("data").size());

        // With the map service gone nothing uses the data service, so the same delete that was
        // refused now succeeds.
        vectorServiceDao.delete(map);
        assertTrue(call("/service/data/delete.do", "ids", id).getBooleanValue("success"));
        assertNull(msClient.getClient().getDataServiceManager().get(id));
        assertNull(msClient.getClient().getVectorServiceManager().get(id));
        // Deleting the group leaves its list empty.
        assertTrue(call("/service/data/group/delete.do", "id", groupId).getBooleanValue("success"));
        assertEquals(0, call("/service/data/list.do", "groupId", groupId).getJSONObject("data").getIntValue("totalElements"));
    }

    @Test
    void aServiceOverAnEmptyTableGetsTheDefaultExtentOfItsGridUnit() throws Exception {
        String table = "e_" + UUID.randomUUID().toString().substring(0, 8);
        // The columns match what register() asks for: gid, name, kind and value as fields and geom
        // as geometry.
        jdbc.execute("CREATE TABLE " + table + " (gid serial PRIMARY KEY, name varchar(64), kind integer,"
                + " value double precision, geom geometry(POINT, 4326))");
        JSONObject data = register(table, "-1", dataSource(), table, "-1").getJSONObject("data");
        JSONObject info = JSON.parseObject(data.getString("info"));
        assertEquals(-180, info.getDoubleValue("xmin"), 1e-9);
        assertEquals(90, info.getDoubleValue("ymax"), 1e-9);
    }

    @Test
    void cutRunsInTheEngineAndAppendCutsTheSecondRange() throws Exception {
        JSONObject data = dataService("POINT");
        String id = data.getString("id");
        String cache = cacheSource();
        // CopyOnWriteArrayList because the handler runs on the broker's threads while the test
        // thread reads the list.
        List<Integer> messages = new CopyOnWriteArrayList<>();
        MessageHandler listener = m -> {
            // Only /topic/cutTask messages for this service's name are kept, so cuts started by
            // other tests don't add statuses.
            if ("/topic/cutTask".equals(SimpMessageHeaderAccessor.getDestination(m.getHeaders()))) {
                JSONObject message = JSON.parseObject(new String((byte[]) m.getPayload(), StandardCharsets.UTF_8));
                if (data.getString("name").equals(message.getString("serviceName"))) {
                    messages.add(message.getInteger("status"));
                }
            }
        };
        brokerChannel.subscribe(listener);
        // a task of another service holds the engine queue, so this cut waits
        CountDownLatch hold = new CountDownLatch(1);
        // The holder blocks until the latch is counted down, or for at most 30 seconds.
        ITileDispatchTask holder = new ITileDispatchTask() {
            public String getId() {
                return "hold";
            }

            public void run() throws Exception {
                hold.await(30, TimeUnit.SECONDS);
            }
        };
        // The group is initialised and added to the TileDispatchTaskManager singleton under
        // "hold-" plus the id, so the engine is busy when the cut arrives.
        TileDispatchTaskGroup group = new TileDispatchTaskGroup("hold", List.of(holder));
        group.init();
        TileDispatchTaskManager.getInstance().addTask("hold-" + id, group);
        try {
            // The cut answers with its task id as data, for levels 0 to 5 into the cache data
            // source.
            String taskId = call("/service/data/cut.do", "id", id, "config", "{\"cacheDatasourceId\":\"" + cache + "\",\"cutLevel\":[0,5]}")
                    .getString("data");
            // The cut is waiting because the holder occupies the engine.
            assertEquals(TbCutTaskGroupEntity.STATUS_WAITING, taskDao.findById(taskId).get().getStatus());
            JSONObject detail = call("/service/data/detail.do", "id", id).getJSONObject("data");
            assertEquals(taskId, detail.getString("taskId"));
            assertTrue(detail.getJSONObject("cutDatasource").getString("name").startsWith("mongo-"));
            // A second cut of the same service while the first has not finished is refused.
            refused(call("/service/data/cut.do", "id", id, "config", "{\"cacheDatasourceId\":\"" + cache + "\",\"cutLevel\":[0,5]}"),
                    "未完成");
            // Releasing the holder lets the waiting cut run.
            hold.countDown();
            TbCutTaskGroupEntity task = finished(taskId);
            assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, task.getStatus());
            assertNotNull(task.getStartTime());
            assertNotNull(task.getEndTime());
            assertNotNull(task.getLog());
            // Exactly two statuses arrived, WORKING then SUCCESS, and no others for this service.
            assertEquals(List.of(TbCutTaskGroupEntity.STATUS_WORKING, TbCutTaskGroupEntity.STATUS_SUCCESS), messages);

            // append: the first range is empty, so only levels 3 to 6 are cut
            taskId = call("/service/data/cut.do", "id", id, "config", "{\"cacheDatasourceId\":\"" + cache
                    + "\",\"cutLevel\":[0,0,3,6],\"isAppend\":true}").getString("data");
            assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, finished(taskId).getStatus());
            // The engine's storage info holds the appended range, so it reads start 3 and end 6.
            StorageInfoBean storage = msClient.getClient().getDataServiceManager().get(id).getStorageInfo().getBean();
            assertEquals(3, storage.getStartLevel());
            assertEquals(6, storage.getEndLevel());
        } finally {
            // Counting down again in finally frees the engine if the test failed before the first
            // count down, instead of leaving the holder running for up to 30 seconds; the listener
            // is removed so it can't see later tests' messages.
            hold.countDown();
            brokerChannel.unsubscribe(listener);
        }
    }

    @Test
    void abilitiesAndAreaJobs() throws Exception {
        JSONObject data = dataService("POLYGON");
        String id = data.getString("id");
        // One config, cutting levels 2 to 5 and naming kind as union field and value as area
        // field, serves the area cache, the feature cut and the area statistics.
        String cutConfig = "{\"cacheDatasourceId\":\"" + cacheSource()
                + "\",\"cutLevel\":[2,5],\"unionField\":[\"kind\"],\"areaField\":\"value\"}";
        JSONObject fields = call("/service/data/ability/getFieldInfo.do", "id", id).getJSONObject("data");
        // gid is offered neither as an area field nor as a group field; only kind and value
        // qualify for area.
        assertEquals("[\"kind\",\"value\"]", fields.getJSONArray("areaFields").toJSONString());
        assertEquals("[\"name\",\"kind\",\"value\"]", fields.getJSONArray("groupFields").toJSONString());

        String ability = call("/service/data/ability/save.do", "serviceId", id, "name", "area").getJSONObject("data").getString("id");
        assertTrue(call("/service/data/areaCache.do", "id", ability, "config", cutConfig).getBooleanValue("success"));
        // The areaCache.do response isn't read for a task id; the task id is read from the ability
        // row instead.
        String taskId = abilityDao.findById(ability).get().getTaskId();
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, finished(taskId).getStatus());
        JSONObject list = call("/service/data/ability/list.do", "id", id).getJSONObject("data");
        assertEquals(1, list.getIntValue("totalElements"));
        // The ability list reports the status of its task, SUCCESS once it has finished.
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, list.getJSONArray("content").getJSONObject(0).getInteger("status"));
        assertTrue(call("/service/data/ability/delete.do", "id", ability).getBooleanValue("success"));
        assertEquals(0, call("/service/data/ability/list.do", "id", id).getJSONObject("data").getIntValue("totalElements"));
        assertTrue(call("/service/data/cutFeature.do", "id", id, "config", cutConfig).getBooleanValue("success"));
        assertTrue(call("/service/data/areaStatis.do", "id", id, "config", cutConfig).getBooleanValue("success"));

        // A rectangle from longitude 116 to 116.27 and latitude 38 to 40, closed by repeating its
        // first point.
        String region = "POLYGON((116 38,116.27 38,116.27 40,116 40,116 38))";
        // The query result is a JSON string inside data and is parsed before comparing.
        JSONObject area = JSON.parseObject(call("/service/data/areaQuery.do", "id", id, "layerName", data.getString("name"),
                "region", region).getString("data"));
        assertNotNull(area);
        MockMultipartFile file = new MockMultipartFile("wktFile", "region.wkt", "text/plain", region.getBytes(StandardCharsets.UTF_8));
        // The same WKT uploaded as the multipart part "wktFile" must give the same result as the
        // region parameter.
        String body = mvc.perform(multipart("/service/data/areaQueryByFile.do").file(file).with(login()).param("id", id)
                .param("layerName", data.getString("name"))).andReturn().getResponse().getContentAsString();
        assertEquals(area, JSON.parseObject(JSON.parseObject(body).getString("data")));
    }
}
