/*
 * Fetches the LogSink once from EngineManager at class load and hands it to Logger.
 */
package com.obdator.engine.url;

import com.obdator.engine.common.EngineManager;
import com.obdator.engine.logging.LogSink;

public final class LoggerFactory {
	private static LogSink logger;
	
	static {
		LoggerFactory.logger = EngineManager.getLogSink();
	}
	
	public static LogSink getLogger() {
		return LoggerFactory.logger;
	}
}
