package com.obdator.security;

import android.util.Log;

import com.obdator.engine.logging.LogSink;

/**
 * Log sink that writes errors to the Android log.
 */
class AppLogger extends LogSink {

	/**
	 * Kept for the lifetime of the sink.
	 */
	final WrApplication application;

	AppLogger(WrApplication wrApplication) {
        application = wrApplication;
    }

	/* (non-Javadoc)
	 * @see LogSink#error(String, String)
	 */
	@Override
	public void error(String tag, String msg) {
    	// Writes at error level under the caller's tag.
    	Log.e(tag, msg);
	}

	/* (non-Javadoc)
	 * @see LogSink#error(String, String, Throwable)
	 */
	@Override
	public void error(String tag, String msg, Throwable tr) {
    	Log.e(tag, msg, tr);
	}
}
