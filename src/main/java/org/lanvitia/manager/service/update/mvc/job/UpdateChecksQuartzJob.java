/*
 * Runs the update check across all services, with both filters null, and uses a static flag to
 * skip a run while an earlier one is still marked as running.
 */
package org.lanvitia.manager.service.update.mvc.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;

public class UpdateChecksQuartzJob implements Job {

    private Logger logger = LoggerFactory.getLogger(UpdateChecksQuartzJob.class);
    /**
     * Static, so the flag is shared by every instance of this job class.
     */
    private static boolean isRunning = false;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        IUpdateCheckService autoUpdateCheckService = SpringContextHolder.getBean(IUpdateCheckService.class);
        logger.info("空间库更新巡查任务开始");
        // A skipped run still logs the start message, because the log line comes before this
        // check.
        if (isRunning) {
            return;
        }
        try {
            isRunning = true;
            autoUpdateCheckService.startCheck(null, null);
        } catch (Exception e) {
            isRunning = false;
            logger.error("空间库更新巡查任务出错：" + e.getMessage(), e);
        } finally {
            // The finally block clears the flag on every outcome, so a failed check does not block
            // later runs.
            isRunning = false;
        }
    }

}
