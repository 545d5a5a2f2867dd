/*
 * Checks the start-up bean against prepared database rows. It saves three update plans and a
 * working cut task, then runs afterPropertiesSet directly. It then asserts that the cache data
 * source is registered with the map server client, the task is paused, the future plans and the
 * two fixed check jobs are scheduled, and the basic style template exists.
 */
package org.lanvitia.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.lanvitia.manager.config.CacheMongoDBConfig;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.task.mvc.dao.TbTaskGroupDao;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.style.mvc.dao.StyleTemplateDao;

class StartTest extends IntegrationTest {

    @Autowired
    AppInitializingBean start;
    @Autowired
    MapServerClient msClient;
    @Autowired
    CacheMongoDBConfig cacheMongoDBConfig;
    @Autowired
    TbUpdatePlanDao planDao;
    @Autowired
    TbTaskGroupDao taskDao;
    @Autowired
    StyleTemplateDao templateDao;

    /**
     * Saves an enabled data-resource update plan for serviceId, with the given type and Quartz
     * cron, timestamped now; the saved entity is returned so the test can delete it afterwards.
     */
    private TbUpdatePlanEntity plan(String serviceId, int type, String cron) {
        TbUpdatePlanEntity plan = new TbUpdatePlanEntity();
        plan.setServiceId(serviceId);
        plan.setType(type);
        plan.setStatus(TbUpdatePlanEntity.STATUS_ON);
        plan.setResType(TbUpdatePlanEntity.RES_DATA);
        plan.setSourceType(1);
        plan.setCronTrigger(cron);
        plan.setTime(new Timestamp(System.currentTimeMillis()));
        return planDao.save(plan);
    }

    @Test
    void startBehindTheLicenceRegistersSchedulesAndPausesTasks() {
        String key = UUID.randomUUID().toString();
        // The random key keeps job names unique to this run, so the assertions cannot be met by
        // jobs left over from earlier runs.
        List<TbUpdatePlanEntity> plans = List.of(plan("auto-" + key, TbUpdatePlanEntity.TYPE_AUTO, "0 0 3 * * ?"),
                plan("deferred-" + key, TbUpdatePlanEntity.TYPE_DEFERRED, "0 0 3 1 1 ? 2099"),
                // a plan that can no longer be scheduled does not stop the start
                plan("past-" + key, TbUpdatePlanEntity.TYPE_DEFERRED, "0 0 3 1 1 ? 2001"));
        TbCutTaskGroupEntity task = new TbCutTaskGroupEntity();
        task.setId("task-" + key);
        task.setName("cut");
        task.setStatus(TbCutTaskGroupEntity.STATUS_WORKING);
        task.setType(TbCutTaskGroupEntity.VECTOR_SERVICE_CUT);
        task.setIsDelete(TbCutTaskGroupEntity.NOTDELETED);
        task.setStartTime(new Date());
        taskDao.save(task);

        // Deleting the plans after the call leaves their Quartz jobs in place, so the checks below
        // see what start-up registered.
        start.afterPropertiesSet();
        planDao.deleteAll(plans);

        // The cache source is looked up under the MD5 hex of the MongoDB URI, the id that start-up
        // is expected to register it under.
        String cacheId = DigestUtils.md5Hex(cacheMongoDBConfig.getUri());
        assertNotNull(msClient.getClient().getDataSourcesManager().get(cacheId));
        assertEquals(TbCutTaskGroupEntity.STATUS_PAUSE, taskDao.findById(task.getId()).get().getStatus());
        assertTrue(QuartzManager.isJobExists("auto-" + key));
        // A deferred plan's job name carries PREFIX_DEFERRED before the service id, while an
        // automatic plan's job is named by the service id alone; the past-dated plan gets no
        // assertion.
        assertTrue(QuartzManager.isJobExists(TbUpdatePlanEntity.PREFIX_DEFERRED + "deferred-" + key));
        assertTrue(QuartzManager.isJobExists("JOB_UPDATE_CHECK"));
        assertTrue(QuartzManager.isJobExists("JOB_DATASOURCE_CHECK"));
        assertTrue(templateDao.existsById("basic"));
    }
}
