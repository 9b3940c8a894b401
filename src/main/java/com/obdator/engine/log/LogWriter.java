package com.obdator.engine.log;

import android.util.Log;

import com.obdator.engine.logging.LogSink;

/**
 * Level-named writer behind common.Logger, writing to the sink it is given (EngineManager's
 * forwarder, so a writer fetched before init still reaches the sink given to init).
 */
public class LogWriter {

	private final LogSink sink;

	public LogWriter(LogSink sink) {
		this.sink = sink;
	}

	private static String withTrace(String message, Throwable e) {
		return e == null ? message : message + "\n" + Log.getStackTraceString(e);
	}

	public void error(String message) {
		sink.error(message);
	}

	public void error(String message, Throwable e) {
		sink.exception(message, e);
	}

	public void warning(String message) {
		sink.warn(message);
	}

	public void warning(String message, Throwable e) {
		sink.warn(withTrace(message, e));
	}

	public void info(String message) {
		sink.info(message);
	}

	public void info(String message, Throwable e) {
		sink.info(withTrace(message, e));
	}

	public void debug(String message) {
		sink.debug(message);
	}

	public void debug(String message, Throwable e) {
		sink.debug(withTrace(message, e));
	}

	public void verbose(String message) {
		sink.verbose(message);
	}

	public void verbose(String message, Throwable e) {
		sink.verbose(withTrace(message, e));
	}
}
