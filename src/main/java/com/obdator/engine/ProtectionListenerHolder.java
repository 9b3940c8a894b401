package com.obdator.engine;

import android.content.Context;

/**
 * Holds the single ProtectionListener of the process; setting null clears it.
 */
public final class ProtectionListenerHolder {
	private static ProtectionListener listener = null;

	public static synchronized void setListener(Context context, ProtectionListener protectionListener) {
		listener = protectionListener;
	}

	/**
	 * A listener that throws is logged and dropped.
	 */
	public static synchronized void notifyListener() {
		if (listener != null) {
			try {
				listener.notifyChanged();
			} catch (Exception e) {
				EngineLog.error("Bad protection listener encountered", e);
				listener = null;
			}
		}
	}
}
