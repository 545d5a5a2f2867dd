/*
 * Quartz job that runs the data source checkup and skips a run while an earlier one is still
 * active.
 */
package org.lanvitia.manager.datasource.datasource.mvc.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.datasource.datasource.mvc.service.IDataSourceService;
import org.lanvitia.manager.devtool.abnormalcheck.AbnormalCheckFactory;

public class DataSourceCheckUpJob implements Job {

    private Logger logger = LoggerFactory.getLogger(DataSourceCheckUpJob.class);
    /**
     * The flag is static because it must be shared by every job instance.
     */
    private static boolean isRunning = false;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        IDataSourceService dataSourceService = SpringContextHolder.getBean(IDataSourceService.class);
        logger.info("数据库巡检任务开始");
        // The start message is logged before this check, so a skipped run still logs it.
        if (isRunning)
            return;
        try {
            isRunning = true;
            dataSourceService.checkup();
        } catch (Exception e) {
            isRunning = false;
            logger.error("数据库巡检任务出错：" + e.getMessage(), e);
            // The exception is reported and not rethrown, so Quartz sees the run as completed.
            AbnormalCheckFactory.check(e);
        }finally {
        	// Clearing the flag here lets later runs proceed after both success and failure.
        	isRunning = false;
        }
    }

}
