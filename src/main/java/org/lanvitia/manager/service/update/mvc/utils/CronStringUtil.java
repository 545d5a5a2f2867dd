/*
 * Converts a local date-time string into a Quartz cron with a year, which fires once.
 */
package org.lanvitia.manager.service.update.mvc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.lanvitia.manager.base.exception.BusinessException;

/**
 * cron 表达式工具
 */
public class CronStringUtil {

    /**
     * 在给定时刻（yyyy-MM-dd HH:mm:ss）只执行一次的 cron 表达式，如 "0 30 8 1 5 ? 2027"
     */
    public static String deferredCron(String deferredTime) {
        Date time;
        try {
            // Parsing and formatting both use the JVM's default time zone. The parser is lenient,
            // so out-of-range fields roll over.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(deferredTime);
        } catch (ParseException e) {
            throw new BusinessException("定时时间格式错误，应为 yyyy-MM-dd HH:mm:ss：" + deferredTime);
        }
        return new SimpleDateFormat("s m H d M ? yyyy").format(time);
    }
}
