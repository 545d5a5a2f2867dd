/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * switches the engine's diagnostic (debug) logging, here the com.northpool loggers, on or off.
 */
package com.northpool.diagnose;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import org.slf4j.LoggerFactory;

public class Log4jUtil {

    public static void enableDiagnose(boolean enable) {
        org.slf4j.Logger logger = LoggerFactory.getLogger("com.northpool");
        if (logger instanceof Logger) {
            ((Logger) logger).setLevel(enable ? Level.DEBUG : null);
        }
    }
}
