/*
 * A static logging facade that passes each level, with or without a throwable, to a single
 * LogWriter from EngineManager; e is a short form of logError.
 */
package com.obdator.engine.common;

import com.obdator.engine.log.LogWriter;

// Static logging facade delegating to the engine's log writer.
public class Logger {

    /**
     * Read once when the class initializes, so the writer must be available by the first logging
     * call, and a later change in EngineManager is not seen here.
     */
    private static LogWriter logger = EngineManager.getLogger();

    public static void logError(String message) {
        logger.error(message);
    }

    public static void logError(String message, Throwable e) {
        logger.error(message, e);
    }

    public static void e(String message) {
        logError(message);
    }

    public static void logWarning(String message) {
        logger.warning(message);
    }

    public static void logWarning(String message, Throwable e) {
        logger.warning(message, e);
    }

    public static void logInfo(String message) {
        logger.info(message);
    }

    public static void logInfo(String message, Throwable e) {
        logger.info(message, e);
    }

    public static void logDebug(String message) {
        logger.debug(message);
    }

    public static void logDebug(String message, Throwable e) {
        logger.debug(message, e);
    }

    public static void logVerbose(String message) {
        logger.verbose(message);
    }

    public static void logVerbose(String message, Throwable e) {
        logger.verbose(message, e);
    }
}
