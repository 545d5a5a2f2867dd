/*
 * Base class for checks whose check hook does nothing unless overridden; a static field can hold
 * one shared instance.
 */
package org.lanvitia.manager.devtool.abnormalcheck.abstractclass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCheck {
    private static Logger logger = LoggerFactory.getLogger(AbstractCheck.class);
    public static AbstractCheck instance = null;

    public void check() {
    }

    public void shutdown() {
        logger.error("程序已关闭。。。");
        // Ends the JVM with status zero even though the line before logs at error level.
        System.exit(0);
    }
}
