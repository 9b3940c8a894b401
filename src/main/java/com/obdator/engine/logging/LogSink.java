package com.obdator.engine.logging;

/**
 * Receiver of the engine's log output, handed to EngineManager.init. The base sink keeps errors
 * only: the untagged error calls go to the tagged ones, which a subclass overrides to write them
 * somewhere. Subclasses that want more override the other levels too.
 */
public class LogSink {

	public static final String TAG = "Engine";

	public void error(String tag, String msg) {
	}

	public void error(String tag, String msg, Throwable tr) {
	}

	public void error(String msg) {
		error(TAG, msg);
	}

	public void exception(String msg, Throwable tr) {
		error(TAG, msg, tr);
	}

	public void warn(String msg) {
	}

	public void info(String msg) {
	}

	public void debug(String msg) {
	}

	public void verbose(String msg) {
	}
}
