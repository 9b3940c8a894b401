package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.monitor.ForegroundMonitor;

/**
 * The execution shield's scan controller: a ForegroundMonitor whose callbacks go to the engine
 * through EngineCallbackAdapter. The monitor thread starts with the controller.
 */
class ProtectionEngine {
	private final ForegroundMonitor monitor;

	ProtectionEngine(Context context) {
		monitor = new ForegroundMonitor(context, new EngineCallbackAdapter(this), null);
	}

	void resumeScanning() {
		monitor.resume();
	}

	void pauseScanning() {
		monitor.suspend();
	}

	/**
	 * Asks for a foreground check now where no load observer gives that signal (API below 16).
	 */
	void requestScan() {
		monitor.checkLegacySdk();
	}

	void shutdown() {
		monitor.stop();
	}
}
