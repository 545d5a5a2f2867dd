/*
 * Saves and finds update plans by id, and loads the automatic and deferred plans into Quartz as
 * scheduled jobs.
 */
package org.lanvitia.manager.service.update.mvc.service;

import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;

public interface IUpdatePlanService {


    public void saveUpdatePlan(TbUpdatePlanEntity updatePlan);

    public TbUpdatePlanEntity findUpdatePlan(String id);


    /**
     * 初始化更新任务, 查询库确认待做任务, 加载到 quartz
     */
    public void initAutoUpdateQuartzJobs();


    /**
     * 初始化延迟更新任务
     */
    void initDeferredUpdateQuartzJobs();


}
