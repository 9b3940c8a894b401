/*
 * Static logging facade that forwards each message to the LogSink that LoggerFactory supplies when
 * this class is first loaded.
 */
package com.obdator.engine.url;

import com.obdator.engine.logging.LogSink;

public final class Logger {
	private static LogSink logger;
	
	static {
		Logger.logger = LoggerFactory.getLogger();
	}
	
	public static void logDebug(String s) {
		Logger.logger.debug(s);
	}
	
	public static void logInfo(String s) {
		Logger.logger.info(s);
	}
	
	public static void logError(String s) {
		Logger.logger.error(s);
	}
	
	public static void logException(String s, Throwable t) {
		Logger.logger.exception(s, t);
	}
}
