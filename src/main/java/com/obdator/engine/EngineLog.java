package com.obdator.engine;

import com.obdator.engine.common.Logger;

/**
 * Short level names for the scanning classes; writes through common.Logger.
 */
final class EngineLog {

	private EngineLog() {
	}

	static void verbose(String message) {
		Logger.logVerbose(message);
	}

	static void debug(String message) {
		Logger.logDebug(message);
	}

	static void debug(String message, Throwable e) {
		Logger.logDebug(message, e);
	}

	static void info(String message) {
		Logger.logInfo(message);
	}

	static void warn(String message) {
		Logger.logWarning(message);
	}

	static void warn(String message, Throwable e) {
		Logger.logWarning(message, e);
	}

	static void error(String message) {
		Logger.logError(message);
	}

	static void error(String message, Throwable e) {
		Logger.logError(message, e);
	}
}
