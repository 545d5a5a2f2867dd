package org.lanvitia.manager.service.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.mock.web.MockMultipartFile;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.service.data.DataServiceSupport;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;

/**
 * Cut data services, change records in the source database, XML uploads and Quartz job runs.
 */
abstract class UpdateSupport extends DataServiceSupport {

    /**
     * A half-degree square in the south-west corner of the demo XML's one-degree polygon.
     */
    static final String WKT = "POLYGON((116 39,116.5 39,116.5 39.5,116 39.5,116 39))";

    /**
     * A data service on a new POLYGON table, cut at levels 0 to 3 into the tile cache.
     */
    JSONObject cutDataService() throws Exception {
        JSONObject data = dataService("POLYGON");
        finished(call("/service/data/cut.do", "id", data.getString("id"), "config",
                "{\"cacheDatasourceId\":\"" + cacheSource() + "\",\"cutLevel\":[0,3]}").getString("data"));
        return data;
    }

    /**
     * A cut data service whose table changed at that time.
     */
    JSONObject changedDataService(long time) throws Exception {
        JSONObject data = cutDataService();
        changed(data.getString("tableName"), time);
        return data;
    }

    /**
     * A change of that table at that time, recorded where the update check reads it.
     */
    void changed(String table, long time) {
        // The update check reads changes from tb_update_node. The table is made here if the test
        // database lacks it.
        jdbc.execute("CREATE TABLE IF NOT EXISTS tb_update_node (f_target_layer varchar(128), f_wkt text, f_operation_time timestamp)");
        // A change is filed under the table name as its layer.
        jdbc.update("INSERT INTO tb_update_node VALUES (?, ?, ?)", table, WKT, new Timestamp(time));
    }

    void succeeded(String taskId, int type) throws InterruptedException {
        // Waits for the task to end, then checks that it has the expected type and succeeded.
        TbCutTaskGroupEntity task = finished(taskId);
        assertEquals(type, task.getType());
        assertEquals(TbCutTaskGroupEntity.STATUS_SUCCESS, task.getStatus());
    }

    /**
     * The service's rollback task of that type ran through.
     */
    void rolledBack(String serviceId, int type) throws InterruptedException {
        // Fails if there is no rollback task of that type for the service.
        succeeded(taskDao.findOne(new QuerySpecification<>("Q_serviceId_S_EQ=" + serviceId + ";Q_type_N_EQ=" + type)).get().getId(), type);
    }

    /**
     * params are name and value pairs. An odd count throws on the last name.
     */
    JSONObject upload(String path, String xml, String... params) throws Exception {
        var request = multipart(path).file(new MockMultipartFile("file", "update.xml", "text/xml", xml.getBytes(StandardCharsets.UTF_8)));
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(mvc.perform(request.with(login())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    String download(String path) throws Exception {
        // The demo is fetched with a multipart POST, like the uploads.
        return mvc.perform(multipart(path).with(login())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * The job the scheduler holds under that name.
     */
    static JobDetail scheduled(String name) throws Exception {
        return StdSchedulerFactory.getDefaultScheduler().getJobDetail(JobKey.jobKey(name));
    }

    /**
     * Runs the job as Quartz does when its trigger fires.
     */
    static void run(Job job, JobDetail detail) throws Exception {
        OperableTrigger trigger = (OperableTrigger) TriggerBuilder.newTrigger().forJob(detail).build();
        job.execute(new JobExecutionContextImpl(StdSchedulerFactory.getDefaultScheduler(),
                new TriggerFiredBundle(detail, trigger, null, false, new Date(), null, null, null), job));
    }
}
