/*
 * Keeps one auto-update plan per service and its Quartz job, and reloads scheduled jobs from
 * stored plans. Saving a plan writes it over any existing auto plan of that service, removes the
 * running job, and re-adds it only when the plan is on. Auto jobs are named by service id, and
 * deferred jobs by PREFIX_DEFERRED plus service id. The init methods add only the jobs that are
 * not yet scheduled, and log any plan that fails so the rest still load.
 */
package org.lanvitia.manager.service.update.mvc.service.impl;

import java.sql.Timestamp;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;
import org.lanvitia.manager.service.update.mvc.job.ServiceAutoUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.job.ServiceDeferredUpdateQuartzJob;
import org.lanvitia.manager.service.update.mvc.service.IUpdatePlanService;

/**
 * 更新计划：每个服务一个自动更新计划，开启时以服务id为名加入定时任务
 */
@Service
@Transactional
public class UpdatePlanServiceImpl implements IUpdatePlanService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private TbUpdatePlanDao updatePlanDao;

    @Override
    public void saveUpdatePlan(TbUpdatePlanEntity updatePlan) {
        // Comparing via Integer.equals makes a null status count as off instead of throwing.
        boolean on = Integer.valueOf(TbUpdatePlanEntity.STATUS_ON).equals(updatePlan.getStatus());
        if (on) {
            // a cron that Quartz refuses throws here, before the row is saved and the running job removed
            CronScheduleBuilder.cronSchedule(updatePlan.getCronTrigger());
        }
        TbUpdatePlanEntity old = updatePlanDao.findAutoByServiceId(updatePlan.getServiceId());
        // Reusing the existing row's id makes save update that row instead of inserting a second
        // auto plan; the original create time is kept.
        updatePlan.setId(old == null ? null : old.getId());
        updatePlan.setType(TbUpdatePlanEntity.TYPE_AUTO);
        updatePlan.setCreateTime(old == null ? new Timestamp(System.currentTimeMillis()) : old.getCreateTime());
        updatePlanDao.save(updatePlan);

        String jobName = updatePlan.getServiceId();
        // The job is removed even when the plan stays on, because scheduling the same name again
        // would fail; turning a plan off only removes it.
        if (QuartzManager.isJobExists(jobName)) {
            QuartzManager.removeJob(jobName);
        }
        if (on) {
            addAutoJob(updatePlan);
        }
    }

    @Override
    public TbUpdatePlanEntity findUpdatePlan(String id) {
        return updatePlanDao.findAutoByServiceId(id);
    }

    @Override
    public void initAutoUpdateQuartzJobs() {
        for (TbUpdatePlanEntity plan : findOnPlans(TbUpdatePlanEntity.TYPE_AUTO)) {
            try {
                // Skipping existing names lets these methods run more than once without
                // duplicate-key failures.
                if (!QuartzManager.isJobExists(plan.getServiceId())) {
                    addAutoJob(plan);
                }
            } catch (Exception e) {
                logger.error("自动更新计划加载失败：" + plan.getServiceId(), e);
            }
        }
    }

    @Override
    public void initDeferredUpdateQuartzJobs() {
        for (TbUpdatePlanEntity plan : findOnPlans(TbUpdatePlanEntity.TYPE_DEFERRED)) {
            // Deferred crons carry a year, so a plan whose time has passed throws in addJob and is
            // logged here.
            String jobName = TbUpdatePlanEntity.PREFIX_DEFERRED + plan.getServiceId();
            try {
                if (!QuartzManager.isJobExists(jobName)) {
                    JobDataMap dataMap = new JobDataMap();
                    dataMap.put("plan", plan);
                    QuartzManager.addJob(jobName, ServiceDeferredUpdateQuartzJob.class, plan.getCronTrigger(), dataMap);
                }
            } catch (Exception e) {
                logger.error("定时更新计划加载失败：" + plan.getServiceId(), e);
            }
        }
    }

    private List<TbUpdatePlanEntity> findOnPlans(int type) {
        // Selects plans of the given type whose status is STATUS_ON, for example
        // "Q_type_N_EQ=…;Q_status_N_EQ=…".
        return updatePlanDao.findAll(new QuerySpecification<>("Q_type_N_EQ=" + type + ";Q_status_N_EQ=" + TbUpdatePlanEntity.STATUS_ON));
    }

    private void addAutoJob(TbUpdatePlanEntity plan) {
        JobDataMap dataMap = new JobDataMap();
        // The auto job data holds only resType; the service id reaches the job as the job's name.
        dataMap.put("resType", plan.getResType());
        QuartzManager.addJob(plan.getServiceId(), ServiceAutoUpdateQuartzJob.class, plan.getCronTrigger(), dataMap);
    }
}
