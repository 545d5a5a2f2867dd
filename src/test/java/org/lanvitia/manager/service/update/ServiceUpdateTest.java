/*
 * Integration tests of the /update/service endpoints: saving update tasks from XML or pushed WKT,
 * deleting timeline nodes, checking uploaded XML, scanning for changes, and running the auto,
 * deferred and check Quartz jobs by hand. Each test starts from a fresh data service that has been
 * cut, with a map service over it from mapService. It drives the endpoints through the inherited
 * call, upload and download helpers, then reads the outcome back through the DAOs. A service's
 * lastTime column is a JSON object keyed by data service id. push writes it through layerTimeStamp
 * and lastTime reads it back. A job can only be run once the endpoint under test has registered it
 * under the name passed to scheduled.
 */
package org.lanvitia.manager.service.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dao.TbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.update.mvc.job.ServiceAutoUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.job.ServiceDeferredUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.job.UpdateChecksQuartzJob;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;

class ServiceUpdateTest extends UpdateSupport {

    /**
     * Used to register and cut map services, and to read back services, timeline nodes and update
     * plans after each endpoint call.
     */
    @Autowired
    IVectorServiceService vectorService;
    @Autowired
    TbVectorServiceDao vectorServiceDao;
    @Autowired
    TbVectorTimelineDao timelineDao;
    @Autowired
    TbUpdatePlanDao planDao;

    @Test
    void saveTaskRunsXmlAndPushUpdatesNewerThanTheLast() throws Exception {
        JSONObject data = cutDataService();
        TbVectorServiceEntity service = mapService(data);
        String xml = download("/update/service/demo.do");
        long t = System.currentTimeMillis();
        assertTrue(call("/update/service/saveTask.do", "id", service.getId(), "time", "" + t, "xml", xml).getBooleanValue("success"));
        // The push claims the changes up to t - 5000, and that value, not the node time t + 1000,
        // becomes the stored lastTime.
        assertTrue(push(service, data, t + 1000, t - 5000).getBooleanValue("success"));
        assertEquals(t - 5000, lastTime(service, data));

        // With only an id, list.do returns a page whose nodes sit under data.content.
        JSONArray nodes = call("/update/service/list.do", "id", service.getId()).getJSONObject("data").getJSONArray("content");
        assertEquals(2, nodes.size());
        // The first node carries the pushed WKT map, so the list is expected to give the later
        // push before the XML node.
        assertEquals(Map.of(data.getString("name"), List.of(WKT)), JSON.parseObject(nodes.getJSONObject(0).getString("wkt")));
        // Each of the two nodes started its own update task, and both must finish as successful
        // VECTOR_SERVICE_UPDATE tasks.
        succeeded(nodes.getJSONObject(0).getString("taskId"), TbCutTaskGroupEntity.VECTOR_SERVICE_UPDATE);
        succeeded(nodes.getJSONObject(1).getString("taskId"), TbCutTaskGroupEntity.VECTOR_SERVICE_UPDATE);
    }

    @Test
    void deleteRollsTheNodeBackAndRestoresTheLastTime() throws Exception {
        JSONObject data = cutDataService();
        TbVectorServiceEntity service = mapService(data);
        long t = System.currentTimeMillis();
        push(service, data, t, t - 5000);
        // The push made the only node of this new service, so the first row of the query is that
        // node.
        TbVectorTimelineEntity node = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + service.getId())).get(0);
        // The node's update task is waited on before the delete is sent.
        finished(node.getTaskId());

        assertTrue(call("/update/service/delete.do", "id", node.getId()).getBooleanValue("success"));
        assertFalse(timelineDao.findById(node.getId()).isPresent());
        // The push was the only update, so after its node is deleted the last time falls back to
        // an empty JSON object.
        assertEquals("{}", vectorServiceDao.findById(service.getId()).get().getLastTime());
        // The delete also runs a VECTOR_SERVICE_CALLBACK task, looked up here by the service's
        // name, which must succeed.
        rolledBack(service.getName(), TbCutTaskGroupEntity.VECTOR_SERVICE_CALLBACK);
        // A second delete of the same node id is refused with the node-not-found message.
        refused(call("/update/service/delete.do", "id", node.getId()), "节点不存在");
    }

    @Test
    void checkXmlGivesTheWktsPerLayerOrTheParseMessage() throws Exception {
        String xml = download("/update/service/demo.do");
        // The data field of the response is itself a JSON string holding wktMap and the echoed
        // xml, so it is parsed a second time.
        JSONObject check = JSON.parseObject(upload("/update/service/checkXml.do", xml, "id", "map").getString("data"));
        // The demo XML has one layer, named layer, with a single polygon.
        assertEquals(Map.of("layer", List.of("POLYGON((116 39,117 39,117 40,116 40,116 39))")), check.getJSONObject("wktMap"));
        assertEquals(xml, check.getString("xml"));

        // A truncated document is refused, and the XML parser's own message is passed through in
        // the response.
        refused(upload("/update/service/checkXml.do", "<Service><Layers>", "id", "map"), "XML document structures must start and end within the same entity");
        // A well-formed layer that has no WKT content is refused with a message naming WKTS.
        refused(upload("/update/service/checkXml.do", "<Service><Layers><Layer Id=\"a\"/></Layers></Service>", "id", "map"), "WKTS");
    }

    @Test
    void updateCheckFindsTheChangesOfItsDataServices() throws Exception {
        long t = System.currentTimeMillis();
        JSONObject data = changedDataService(t - 60000);
        TbVectorServiceEntity service = mapService(data);
        // filterNames limits the scan to this service, whose table has exactly one change at t -
        // 60000, so the message counts one record.
        assertEquals("获取1个图层更新记录", call("/update/service/scanUpdate", "filterNames", service.getName()).getString("msg"));
        assertTrue(vectorServiceDao.findById(service.getId()).get().getHasUpdate());
        // With type 1, list.do returns a plain array of pending update records instead of a page.
        JSONArray info = call("/update/service/list.do", "id", service.getId(), "type", "1").getJSONArray("data");
        assertEquals(1, info.size());
        assertEquals(service.getId(), info.getJSONObject(0).getString("vectorServiceId"));

        // a push update takes that change; the scheduled check finds the next one
        push(service, data, t, t - 60000);
        // The push took the change up to t - 60000, so no pending record is left.
        assertEquals(0, call("/update/service/list.do", "id", service.getId(), "type", "1").getJSONArray("data").size());
        // A second change at t - 30000 is later than the stored lastTime, so the check has
        // something new to find.
        changed(data.getString("tableName"), t - 30000);
        // The update check job is stored under the fixed name JOB_UPDATE_CHECK and is run here
        // without waiting for its trigger.
        run(new UpdateChecksQuartzJob(), scheduled("JOB_UPDATE_CHECK"));
        assertTrue(vectorServiceDao.findById(service.getId()).get().getHasUpdate());
        assertEquals(1, call("/update/service/list.do", "id", service.getId(), "type", "1").getJSONArray("data").size());
    }

    @Test
    void autoUpdateJobUpdatesTheChangedLayers() throws Exception {
        long t = System.currentTimeMillis();
        JSONObject data = changedDataService(t - 60000);
        TbVectorServiceEntity service = mapService(data);
        // Status 1 stores the auto plan and schedules its job under the service id, which is the
        // name scheduled looks up next.
        call("/update/service/autoTask.do", "serviceId", service.getId(), "status", "1", "resType", "2", "cronTrigger", "0 0 4 * * ?");
        run(new ServiceAutoUpdateQuartzJob(), scheduled(service.getId()));
        // Status 0 takes the job out of the scheduler again, as UpdatePlanTest checks, so it
        // cannot fire later in the run.
        call("/update/service/autoTask.do", "serviceId", service.getId(), "status", "0", "resType", "2", "cronTrigger", "0 0 4 * * ?");

        TbVectorTimelineEntity node = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + service.getId())).get(0);
        // The job turned the recorded change into a node whose WKT map holds the change's polygon
        // under the layer name.
        assertEquals(Map.of(data.getString("name"), List.of(WKT)), JSON.parseObject(node.getWkt()));
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, finished(node.getTaskId()).getStatus());
        // The job moved lastTime up to the time of the change it took, t - 60000.
        assertEquals(t - 60000, lastTime(service, data));
        assertFalse(vectorServiceDao.findById(service.getId()).get().getHasUpdate());
    }

    @Test
    void deferredUpdateIsAJobThatRunsAtItsTime() throws Exception {
        TbVectorServiceEntity service = mapService(cutDataService());
        String xml = download("/update/service/demo.do");
        long t = System.currentTimeMillis();
        // A date in 2099 keeps the trigger from firing while the test runs, so only the manual run
        // below carries out the task.
        assertTrue(call("/update/service/saveTask.do", "id", service.getId(), "time", "" + t, "xml", xml, "deferred", "2099-01-01 08:30:00")
                .getBooleanValue("success"));
        TbUpdatePlanEntity plan = planDao.findOne(new QuerySpecification<>("Q_serviceId_S_EQ=" + service.getId())).get();
        // The deferred date becomes a one-off cron: 2099-01-01 08:30:00 gives second 0, minute 30,
        // hour 8, day 1, month 1, day of week ?, and year 2099.
        assertEquals("0 30 8 1 1 ? 2099", plan.getCronTrigger());
        // No node exists until the deferred job has run.
        assertTrue(timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + service.getId())).isEmpty());

        // The deferred job is named PREFIX_DEFERRED followed by the service id.
        run(new ServiceDeferredUpdateQuartzJob(), scheduled(TbUpdatePlanEntity.PREFIX_DEFERRED + service.getId()));
        TbVectorTimelineEntity node = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + service.getId())).get(0);
        // The node keeps the time sent with the task, t, not the moment the job ran.
        assertEquals(t, node.getTime().getTime());
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, finished(node.getTaskId()).getStatus());
        assertEquals(TbUpdatePlanEntity.STATUS_FINISH, planDao.findById(plan.getId()).get().getStatus());
        // Once the plan is finished, its one-off job is gone from the scheduler.
        assertFalse(QuartzManager.isJobExists(TbUpdatePlanEntity.PREFIX_DEFERRED + service.getId()));
        // The same task sent again with the same time t is refused once a node at t exists.
        refused(call("/update/service/saveTask.do", "id", service.getId(), "time", "" + t, "xml", xml, "deferred", "2099-01-01 08:30:00"),
                "上次更新的瓦片时相");
    }

    /**
     * A map service of that data service's layer, registered and cut as the program does.
     */
    private TbVectorServiceEntity mapService(JSONObject data) throws Exception {
        // Eight random UUID characters after map- give each test its own service name, registered
        // over the single data service id.
        String id = vectorService.registerByDataIds("map-" + UUID.randomUUID().toString().substring(0, 8), "map", data.getString("id"));
        // The map service is cut at levels 0 to 3 into the cache source, and finished waits for
        // that task before the entity is read.
        finished(vectorService.cut(id, "{\"cacheDatasourceId\":\"" + cacheSource() + "\",\"cutLevel\":[0,3]}"));
        return vectorServiceDao.findById(id).get();
    }

    /**
     * A pushed update of one WKT in the data service's layer, which marks its changes up to lastTime as taken.
     */
    private JSONObject push(TbVectorServiceEntity service, JSONObject data, long time, long lastTime) throws Exception {
        // Type 2 marks a push. For a data service with id d and lastTime 1000, layerTimeStamp is
        // {"d":1000}, and wkt maps the layer name to a one-element list holding WKT.
        return call("/update/service/saveTask.do", "id", service.getId(), "type", "2", "time", "" + time,
                "wkt", JSON.toJSONString(Map.of(data.getString("name"), List.of(WKT))),
                "layerTimeStamp", "{\"" + data.getString("id") + "\":" + lastTime + "}");
    }

    private long lastTime(TbVectorServiceEntity service, JSONObject data) {
        // Reads the entry stored under the data service's id in the lastTime JSON and returns it
        // in milliseconds, so it can be compared with times built from currentTimeMillis.
        return JSON.parseObject(vectorServiceDao.findById(service.getId()).get().getLastTime()).getTimestamp(data.getString("id")).getTime();
    }
}
