package com.obdator.security;

import android.content.Context;

/**
 * Process-wide handler for uncaught exceptions: logs the crash and reports it to analytics, then
 * hands it on to the handler the platform had installed. BaseActivity installs a new instance on
 * every onCreate, so the platform's handler is kept from the first install only.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static Thread.UncaughtExceptionHandler platformHandler = null;

	private final Context context;

	CrashHandler(Context context) {
		this.context = context;
		synchronized (CrashHandler.class) {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			if (platformHandler == null && !(current instanceof CrashHandler)) {
				platformHandler = current;
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Logger.error("WebrootSecurity", "Uncaught exception in thread " + thread.getName()
					+ " of " + context.getPackageName(), ex);
			Flurry.onError("UncaughtException", String.valueOf(ex.getMessage()), ex.getClass().getName());
		} catch (Throwable ignore) {
			// reporting must not hide the crash itself
		}
		if (platformHandler != null) {
			platformHandler.uncaughtException(thread, ex);
		}
	}
}
