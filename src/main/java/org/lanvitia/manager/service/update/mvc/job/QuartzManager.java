/*
 * Wraps a single Quartz scheduler that all callers share, created and started on first use. Each
 * job and its cron trigger are registered under the same name in the default group, so a name
 * identifies one scheduled job. Scheduling the same name twice fails, which is why callers check
 * isJobExists and call removeJob before addJob. Every SchedulerException is rethrown as an
 * unchecked IllegalStateException with the same message.
 */
package org.lanvitia.manager.service.update.mvc.job;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 定时任务管理：任务与触发器都以任务名称为键
 */
public class QuartzManager {

    /**
     * Null until getScheduler first runs; it is static, so every caller in the JVM uses the same
     * scheduler.
     */
    private static Scheduler scheduler;

    /**
     * Synchronized so that concurrent first calls cannot both see null and both start a scheduler.
     */
    private static synchronized Scheduler getScheduler() throws SchedulerException {
        if (scheduler == null) {
            scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.start();
        }
        return scheduler;
    }

    public static boolean isJobExists(String jobName) {
        try {
            return getScheduler().checkExists(JobKey.jobKey(jobName));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void addJob(String jobName, Class<? extends Job> jobClass, String cron) {
        addJob(jobName, jobClass, cron, new JobDataMap());
    }

    /**
     * 按 cron 表达式（可带年份）添加任务
     */
    public static void addJob(String jobName, Class<? extends Job> jobClass, String cron, JobDataMap dataMap) {
        // The JobDataMap entries go into the job detail, where the job class can read them when it
        // fires.
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(jobName).usingJobData(dataMap).build();
        // The trigger takes the job's name, so deleting the job by that key also removes its
        // trigger.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobName)
                .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
        try {
            // Quartz refuses a job whose key already exists, and a trigger that can never fire,
            // such as a one-shot cron whose year and time have passed; both cases surface as
            // IllegalStateException.
            getScheduler().scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void removeJob(String jobName) {
        try {
            // Deleting a name with no job is not an error; the boolean result is ignored.
            getScheduler().deleteJob(JobKey.jobKey(jobName));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
