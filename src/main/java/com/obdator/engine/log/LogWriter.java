package com.obdator.engine.log;

import android.util.Log;

import com.obdator.engine.logging.LogSink;

/**
 * Level-named writer behind common.Logger. Each call goes to the sink EngineManager holds at the
 * time of the call, so a writer fetched before init still reaches the sink given to init.
 */
public class LogWriter {

	/**
	 * Source of the current sink.
	 */
	public interface SinkSource {
		LogSink getSink();
	}

	private final SinkSource source;

	public LogWriter(SinkSource source) {
		this.source = source;
	}

	private static String withTrace(String message, Throwable e) {
		return e == null ? message : message + "\n" + Log.getStackTraceString(e);
	}

	public void error(String message) {
		source.getSink().error(message);
	}

	public void error(String message, Throwable e) {
		source.getSink().exception(message, e);
	}

	public void warning(String message) {
		source.getSink().warn(message);
	}

	public void warning(String message, Throwable e) {
		source.getSink().warn(withTrace(message, e));
	}

	public void info(String message) {
		source.getSink().info(message);
	}

	public void info(String message, Throwable e) {
		source.getSink().info(withTrace(message, e));
	}

	public void debug(String message) {
		source.getSink().debug(message);
	}

	public void debug(String message, Throwable e) {
		source.getSink().debug(withTrace(message, e));
	}

	public void verbose(String message) {
		source.getSink().verbose(message);
	}

	public void verbose(String message, Throwable e) {
		source.getSink().verbose(withTrace(message, e));
	}
}
