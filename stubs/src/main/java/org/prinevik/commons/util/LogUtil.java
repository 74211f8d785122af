package org.prinevik.commons.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for the platform's logging helper.
 */
public class LogUtil {

    public static void info(String className, String message) {
        Logger.getLogger(className).info(message);
    }

    public static void error(String className, Throwable e, String message) {
        Logger.getLogger(className).log(Level.SEVERE, message, e);
    }
}
