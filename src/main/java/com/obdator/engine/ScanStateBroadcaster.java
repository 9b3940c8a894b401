/*
 * Announces a scan state change by broadcast whenever a scan reports completion. It clears
 * ScanNotifier's listeners only when the scan actually finished.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.Intent;

final class ScanStateBroadcaster implements ScanCompletionListener {

	@Override
	public void onComplete(final Context context, final boolean finished) {
		context.sendBroadcast(new Intent("com.obdator.security.action.SCAN_STATE_CHANGED"));
		if (finished) {
			ScanNotifier.clearListeners();
		}
	}
}
