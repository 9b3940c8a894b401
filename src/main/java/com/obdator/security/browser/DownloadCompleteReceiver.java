/*
 * Receives the download-complete broadcast registered by DownloadHelper, unregisters itself on the
 * first delivery and shows a toast.
 */
package com.obdator.security.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering before the toast means each registered instance reacts to at most one
		// broadcast.
		context.unregisterReceiver(this);
		Toast.makeText(context, BrowserStrings.download_complete, Toast.LENGTH_LONG).show();
	}
}
