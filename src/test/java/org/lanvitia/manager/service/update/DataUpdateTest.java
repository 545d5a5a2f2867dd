/*
 * Exercises updates of a cut data service: XML and pushed updates through saveTask.do, the
 * timeline of update nodes and the rollback when one is deleted, XML checks, change scanning, and
 * the quartz jobs for scheduled checks, automatic updates and deferred updates. The tests run jobs
 * directly through run() with the context of the scheduled job instead of waiting for their
 * triggers. Every update leaves a timeline node holding a task id, whose task the tests await
 * through finished() or check through succeeded().
 */
package org.lanvitia.manager.service.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.update.mvc.dao.TbDataTimeLineDao;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dto.TbDataTimelineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.update.mvc.job.ServiceAutoUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.job.ServiceDeferredUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.job.UpdateChecksQuartzJob;

class DataUpdateTest extends UpdateSupport {

    @Autowired
    TbDataServiceDao dataServiceDao;
    @Autowired
    TbDataTimeLineDao timelineDao;
    @Autowired
    TbUpdatePlanDao planDao;

    @Test
    void saveTaskRunsXmlAndPushUpdatesNewerThanTheLast() throws Exception {
        JSONObject data = cutDataService();
        String id = data.getString("id");
        String xml = download("/update/data/demo.do");
        // Tile times are given in milliseconds relative to now, so each update is newer than the
        // last.
        long t = System.currentTimeMillis();
        assertTrue(call("/update/data/saveTask.do", "id", id, "time", "" + t, "xml", xml).getBooleanValue("success"));
        // The push at t+1000 is newer than the XML update at t and records t-5000 as the service's
        // last time.
        assertTrue(push(data, t + 1000, t - 5000).getBooleanValue("success"));
        assertEquals(t - 5000, dataServiceDao.findById(id).get().getLastTime().getTime());

        // The list holds both nodes, newest first: t+1000 at index 0, then t.
        JSONArray nodes = call("/update/data/list.do", "id", id).getJSONObject("data").getJSONArray("content");
        assertEquals(2, nodes.size());
        assertEquals(t + 1000, nodes.getJSONObject(0).getLongValue("time"));
        succeeded(nodes.getJSONObject(0).getString("taskId"), TbCutTaskGroupEntity.DATA_SERVICE_UPDATE);
        succeeded(nodes.getJSONObject(1).getString("taskId"), TbCutTaskGroupEntity.DATA_SERVICE_UPDATE);
    }

    @Test
    void deleteRollsTheNodeBackAndRestoresTheLastTime() throws Exception {
        JSONObject data = cutDataService();
        String id = data.getString("id");
        long t = System.currentTimeMillis();
        push(data, t, t - 5000);
        TbDataTimelineEntity node = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + id)).get(0);
        // The update task is awaited before its node is deleted.
        finished(node.getTaskId());

        assertTrue(call("/update/data/delete.do", "id", node.getId()).getBooleanValue("success"));
        assertFalse(timelineDao.findById(node.getId()).isPresent());
        // With its only node deleted, the service's last time goes back from t-5000 to null.
        assertNull(dataServiceDao.findById(id).get().getLastTime());
        // Deleting the node starts a rollback task of the callback type.
        rolledBack(id, TbCutTaskGroupEntity.DATA_SERVICE_CALLBACK);
        // The node is gone, so deleting it again is refused.
        refused(call("/update/data/delete.do", "id", node.getId()), "节点不存在");
    }

    @Test
    void checkXmlGivesTheWktsOrTheParseMessage() throws Exception {
        String xml = download("/update/data/demo.do");
        // The check answers with a JSON string holding the WKTs found and the XML as sent; the
        // demo holds one polygon.
        JSONObject check = JSON.parseObject(upload("/update/data/checkXml.do", xml).getString("data"));
        assertEquals(List.of("POLYGON((116 39,117 39,117 40,116 40,116 39))"), check.getJSONArray("wktList"));
        assertEquals(xml, check.getString("xml"));

        // The XML parser's own message is passed on.
        refused(upload("/update/data/checkXml.do", "<Layer><WKTS>"), "XML document structures must start and end within the same entity");
        refused(upload("/update/data/checkXml.do", "<Layer></Layer>"), "WKTS");
        // A ring of only two points is refused, with a message that gives its index, 1.
        refused(upload("/update/data/checkXml.do", "<Layer><WKTS><WKT>POLYGON((0 0,1 1))</WKT></WKTS></Layer>"), "第 1个 WKT");
    }

    @Test
    void updateCheckFindsTheChangesNewerThanTheLastTime() throws Exception {
        long t = System.currentTimeMillis();
        // A service whose table has a change at t-60000.
        JSONObject data = changedDataService(t - 60000);
        String id = data.getString("id");
        // The message counts the layers that have updates, here exactly one.
        assertEquals("获取1个图层更新记录", call("/update/data/scanUpdate", "filterIds", id).getString("msg"));
        assertTrue(dataServiceDao.findById(id).get().getHasUpdate());
        // With type "1" the list returns the pending changes as a plain array under data rather
        // than a page of nodes.
        JSONArray info = call("/update/data/list.do", "id", id, "type", "1").getJSONArray("data");
        assertEquals(1, info.size());
        assertEquals(WKT, info.getJSONObject(0).getString("wkt"));

        // a push update takes that change; the scheduled check finds the next one
        push(data, t, t - 60000);
        // A push whose lastTime t-60000 reaches the change clears hasUpdate and the pending
        // changes.
        assertFalse(dataServiceDao.findById(id).get().getHasUpdate());
        assertEquals(0, call("/update/data/list.do", "id", id, "type", "1").getJSONArray("data").size());
        // A new change at t-30000 is newer than the last time t-60000.
        changed(data.getString("tableName"), t - 30000);
        // The check job runs under the name JOB_UPDATE_CHECK.
        run(new UpdateChecksQuartzJob(), scheduled("JOB_UPDATE_CHECK"));
        assertTrue(dataServiceDao.findById(id).get().getHasUpdate());
        assertEquals(1, call("/update/data/list.do", "id", id, "type", "1").getJSONArray("data").size());
    }

    @Test
    void autoUpdateJobUpdatesTheChangedRegions() throws Exception {
        long t = System.currentTimeMillis();
        JSONObject data = changedDataService(t - 60000);
        String id = data.getString("id");
        // Status "1" switches on the automatic update with cron "0 0 4 * * ?", daily at 04:00,
        // under a job keyed by the service id.
        call("/update/data/autoTask.do", "serviceId", id, "status", "1", "resType", "1", "cronTrigger", "0 0 4 * * ?");
        run(new ServiceAutoUpdateQuartzJob(), scheduled(id));
        // Status "0" switches it off again so the trigger doesn't fire after the test.
        call("/update/data/autoTask.do", "serviceId", id, "status", "0", "resType", "1", "cronTrigger", "0 0 4 * * ?");

        TbDataTimelineEntity node = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + id)).get(0);
        // The node stores its WKTs as a JSON array, here the one changed region.
        assertEquals(List.of(WKT), JSON.parseArray(node.getWkt(), String.class));
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, finished(node.getTaskId()).getStatus());
        TbDataServiceEntity service = dataServiceDao.findById(id).get();
        // The service's last time becomes the time of the change it took, t-60000.
        assertEquals(t - 60000, service.getLastTime().getTime());
        assertFalse(service.getHasUpdate());
    }

    @Test
    void deferredUpdateIsAJobThatRunsAtItsTime() throws Exception {
        String id = cutDataService().getString("id");
        String xml = download("/update/data/demo.do");
        long t = System.currentTimeMillis();
        assertTrue(call("/update/data/saveTask.do", "id", id, "time", "" + t, "xml", xml, "deferred", "2099-01-01 08:30:00")
                .getBooleanValue("success"));
        TbUpdatePlanEntity plan = planDao.findOne(new QuerySpecification<>("Q_serviceId_S_EQ=" + id)).get();
        // Cron fields for the deferred time: second 0, minute 30, hour 8, day 1, month 1, any
        // weekday, year 2099.
        assertEquals("0 30 8 1 1 ? 2099", plan.getCronTrigger());
        assertEquals(TbUpdatePlanEntity.STATUS_ON, plan.getStatus());
        // A deferred update creates no node until its job runs.
        assertTrue(timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + id)).isEmpty());

        // The deferred job's name is PREFIX_DEFERRED followed by the service id.
        run(new ServiceDeferredUpdateQuartzJob(), scheduled(TbUpdatePlanEntity.PREFIX_DEFERRED + id));
        TbDataTimelineEntity node = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + id)).get(0);
        // The node carries the tile time given when saving, t, not the time the job ran.
        assertEquals(t, node.getTime().getTime());
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, finished(node.getTaskId()).getStatus());
        // A run deferred update marks its plan finished and removes its job.
        assertEquals(TbUpdatePlanEntity.STATUS_FINISH, planDao.findById(plan.getId()).get().getStatus());
        assertFalse(QuartzManager.isJobExists(TbUpdatePlanEntity.PREFIX_DEFERRED + id));
        // Saving t again is refused because it is not newer than the last tile time.
        refused(call("/update/data/saveTask.do", "id", id, "time", "" + t, "xml", xml, "deferred", "2099-01-01 08:30:00"),
                "上次更新的瓦片时相");
        // An empty type is refused.
        refused(call("/update/data/saveTask.do", "id", id, "time", "" + t, "type", ""), "type 不能为空");

        // a deferred update that fails when it runs (a newer tile time came first) is not marked done
        assertTrue(call("/update/data/saveTask.do", "id", id, "time", "" + (t + 2000), "xml", xml, "deferred", "2099-01-01 08:30:00")
                .getBooleanValue("success"));
        // The immediate update at t+3000 runs first, so when the deferred one runs its time t+2000
        // is older than the last tile time and the job throws.
        assertTrue(call("/update/data/saveTask.do", "id", id, "time", "" + (t + 3000), "xml", xml).getBooleanValue("success"));
        // The job context is taken before the lambda so it can be used inside it.
        var deferred = scheduled(TbUpdatePlanEntity.PREFIX_DEFERRED + id);
        assertThrows(JobExecutionException.class, () -> run(new ServiceDeferredUpdateQuartzJob(), deferred));
        // The plan still has status STATUS_ON after the failed run.
        assertTrue(planDao.findOne(new QuerySpecification<>("Q_serviceId_S_EQ=" + id + ";Q_status_N_EQ=" + TbUpdatePlanEntity.STATUS_ON)).isPresent());
    }

    /**
     * A pushed update of one WKT at that tile time, which marks the table's changes up to lastTime as taken.
     */
    private JSONObject push(JSONObject data, long time, long lastTime) throws Exception {
        // Sends type "2" with a JSON array of the one WKT and a layerTimeStamp mapping the table
        // name to lastTime, e.g. {"tableName": t-5000}.
        return call("/update/data/saveTask.do", "id", data.getString("id"), "type", "2", "time", "" + time,
                "wkt", "[\"" + WKT + "\"]", "layerTimeStamp", "{\"" + data.getString("tableName") + "\":" + lastTime + "}");
    }
}
