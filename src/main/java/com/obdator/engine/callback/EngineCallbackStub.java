package com.obdator.engine.callback;

import android.util.Log;

import com.obdator.engine.logging.LogSink;

/**
 * Sink for debuggable builds: writes every level to the Android log.
 */
public class EngineCallbackStub extends LogSink {

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	@Override
	public void warn(String msg) {
		Log.w(TAG, msg);
	}

	@Override
	public void info(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	public void debug(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	public void verbose(String msg) {
		Log.v(TAG, msg);
	}
}
