/*
 * Runs a one-off update plan stored under "plan" in the job data. Manual plans start a layer or
 * service update through the update services. Other plans reuse ServiceAutoUpdateQuartzJob's
 * auto-update path for the plan's service id. The plan is then saved as finished, and its deferred
 * job is removed by the deferred prefix plus the service id, which must match the name the job was
 * scheduled under.
 */
package org.lanvitia.manager.service.update.mvc.job;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.service.IDataUpdateService;
import org.lanvitia.manager.service.update.mvc.service.IServiceUpdateService;

public class ServiceDeferredUpdateQuartzJob implements Job {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        TbUpdatePlanEntity updatePlanEntity = (TbUpdatePlanEntity) dataMap.get("plan");
        String serviceId = updatePlanEntity.getServiceId();
        Integer resType = updatePlanEntity.getResType();
        Integer updateSourceType = updatePlanEntity.getSourceType();
        // Only manual plans go to the update services; any other source type takes the auto-update
        // path and passes on only the service id.
        if (updateSourceType.equals(TbUpdatePlanEntity.TYPE_MANUAL_UPDATE)) {
            if (resType.equals(TbUpdatePlanEntity.RES_DATA)) {
                executeDataManualUpdate(dataMap);
            } else if (resType.equals(TbUpdatePlanEntity.RES_VECTOR)) {
                executeVectorManualUpdate(dataMap);
            }
        } else {
            if (resType.equals(TbUpdatePlanEntity.RES_DATA)) {
                //更新数据
                ServiceAutoUpdateQuartzJob.executeDataService(serviceId);
            } else if (resType.equals(TbUpdatePlanEntity.RES_VECTOR)) {
                //更新地图
                ServiceAutoUpdateQuartzJob.executeVectorService(serviceId);
            }
        }
        // The plan is marked finished and the job removed only after the update ran; a failed
        // manual update, like an exception from the auto path, skips this step.
        TbUpdatePlanDao updatePlanDao = SpringContextHolder.getBean(TbUpdatePlanDao.class);
        // The same plan object that was read from the job data is marked finished and saved.
        updatePlanEntity.setStatus(TbUpdatePlanEntity.STATUS_FINISH);
        updatePlanDao.save(updatePlanEntity);
        QuartzManager.removeJob(TbUpdatePlanEntity.PREFIX_DEFERRED + serviceId);
    }

    /**
     * Reads the plan again from the job data and wraps any failure in a JobExecutionException,
     * which ends execute before the plan is finished.
     */
    private void executeDataManualUpdate(JobDataMap dataMap) throws JobExecutionException {
        TbUpdatePlanEntity updatePlanEntity = (TbUpdatePlanEntity) dataMap.get("plan");
        IDataUpdateService dataUpdateService = SpringContextHolder.getBean(IDataUpdateService.class);
        try {
            dataUpdateService.startLayerUpdateTask(updatePlanEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

    /**
     * Same as the data case, but starts a map-service update task for the plan.
     */
    private void executeVectorManualUpdate(JobDataMap dataMap) throws JobExecutionException {
        TbUpdatePlanEntity updatePlanEntity = (TbUpdatePlanEntity) dataMap.get("plan");
        IServiceUpdateService vectorUpdateService = SpringContextHolder.getBean(IServiceUpdateService.class);
        try {
            vectorUpdateService.startServiceUpdateTask(updatePlanEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

}
