package com.obdator.security;

import android.util.Log;

/** Provides a simple wrapper interface for the Android Log utility with
 * support for the maintenance of a global logging level (VERBOSE, DEBUG, INFO, WARN, ERROR, or NONE)
 */
public class Logger {
	
	/**
	 * Everything is logged until setLevel is called.
	 */
	private static final LogLevel DEFAULT_LEVEL = LogLevel.VERBOSE;
	
	private static LogLevel currentLevel;
	
	static {
		Logger.currentLevel = Logger.DEFAULT_LEVEL;
	}
	
	/**
	 * Null resets to the default, so currentLevel is never null.
	 */
	public static void setLevel(LogLevel currentLevel) {
		if(null == currentLevel) {
			Logger.currentLevel = Logger.DEFAULT_LEVEL;
		} else {
			Logger.currentLevel = currentLevel;
		}
	}
	
	/**
	 * Logs only when level ranks at or above currentLevel in enum order (compareTo < 1). Example:
	 * with WARN set, debug writes nothing and returns -1, while error writes. NONE set suppresses
	 * everything, and NONE passed in has no case, so it also returns -1.
	 */
	private static int logAtLevel(LogLevel level, String tag, String body, Throwable t) {
		int retval = -1;
		if(Logger.currentLevel.compareTo(level) < 1) {
			switch(level) {
			case VERBOSE: retval = Log.v(tag, body, t); break;
			case DEBUG: retval = Log.d(tag, body, t); break;
			case INFO: retval = Log.i(tag, body, t); break;
			case WARN: retval = Log.w(tag, body, t); break;
			case ERROR: retval = Log.e(tag, body, t); break;
			}
		}
		return retval;
	}
	
	public static int verbose(String tag, String body, Throwable t) {
		return logAtLevel(LogLevel.VERBOSE, tag, body, t);
	}
	
	public static int verbose(String tag, String body) {
		return Logger.verbose(tag, body, null);
	}
	
	/**
	 * The forms without a tag use "MobileShield".
	 */
	public static int verbose(String body) {
		return Logger.verbose("MobileShield", body, null);
	}
	
	public static int verbose(String body, Throwable t) {
		return Logger.verbose("MobileShield", body, t);
	}
	
	public static int debug(String tag, String body, Throwable t) {
		return logAtLevel(LogLevel.DEBUG, tag, body, t);
	}
	
	public static int debug(String tag, String body) {
		return Logger.debug(tag, body, null);
	}
	
	public static int debug(String body) {
		return Logger.debug("MobileShield", body, null);
	}
	
	public static int debug(String body, Throwable t) {
		return Logger.debug("MobileShield", body, t);
	}
	
	public static int info(String tag, String body, Throwable t) {
		return logAtLevel(LogLevel.INFO, tag, body, t);
	}
	
	public static int info(String tag, String body) {
		return Logger.info(tag, body, null);
	}
	
	public static int info(String body) {
		return Logger.info("MobileShield", body, null);
	}
	
	public static int info(String body, Throwable t) {
		return Logger.info("MobileShield", body, t);
	}
	
	public static int warn(String tag, String body, Throwable t) {
		return logAtLevel(LogLevel.WARN, tag, body, t);
	}
	
	public static int warn(String tag, String body) {
		return Logger.warn(tag, body, null);
	}
	
	public static int warn(String body) {
		return Logger.warn("MobileShield", body, null);
	}
	
	public static int error(String tag, String body, Throwable t) {
		return logAtLevel(LogLevel.ERROR, tag, body, t);
	}
	
	public static int error(String tag, String body) {
		return Logger.error(tag, body, null);
	}
	
	public static int error(String body) {
		return Logger.error("MobileShield", body, null);
	}
	
	public static int error(String body, Throwable t) {
		return Logger.error("MobileShield", body, t);
	}
}
