package com.obdator.engine.browsing;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.obdator.engine.url.Logger;
import com.obdator.engine.url.UrlCheckResolver;

/**
 * Secure browsing for the stock browser: watches its history and checks each newly visited URL.
 * A flagged URL is reported to the URL listeners, which show the alert.
 */
public class SettingsMonitor extends ContentObserver {
	private static final Uri HISTORY_URI = Uri.parse("content://browser/bookmarks");

	private final Context context;
	private final UrlCheckResolver resolver;
	private boolean monitoring = false;
	private String lastUrl = null;

	public SettingsMonitor(Context context, Handler handler, UrlCheckResolver resolver) {
		super(handler);
		this.context = context;
		this.resolver = resolver;
	}

	public synchronized void startMonitoring() {
		if (!monitoring) {
			context.getContentResolver().registerContentObserver(HISTORY_URI, true, this);
			monitoring = true;
		}
	}

	public synchronized void stopMonitoring() {
		if (monitoring) {
			context.getContentResolver().unregisterContentObserver(this);
			monitoring = false;
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		final String url = readLastVisited();
		if (url != null && !url.equals(lastUrl)) {
			lastUrl = url;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if ("use_default".equals(resolver.checkUrl(context, url))) {
						resolver.notifyListeners(url);
					}
				}
			}).start();
		}
	}

	private String readLastVisited() {
		String url = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(HISTORY_URI, new String[] { "url" }, "visits > 0", null, "date DESC");
			if (cursor != null && cursor.moveToFirst()) {
				url = cursor.getString(0);
			}
		} catch (Exception e) {
			Logger.logException("Unable to read browser history", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return url;
	}
}
