package com.obdator.engine;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Generic {@link Notification} builder for persistent notifications.
 *
 * <p>Instantiate and use for persistent notifications in your SDK app as follows:
 * <pre>
 * {@code
 * NotificationBuilder note = new NotificationBuilder(context, R.drawable.ic_launcher, ...);
 * note.show(context);}
 * </pre>
 * </p>
 */
public class NotificationBuilder {

	int notificationId = 0;

	private int iconResId = 0;
	private String contentTitle = null;
	private String contentText = null;
	private String tickerText = null;
	private Class targetActivity = null;

	/**
	 * Creates builder for a well-formed {@link Notification}.
	 *
	 * @param context Application context
	 * @param drawableId Resource ID for the icon drawable
	 * @param contentTitle Notification panel content title
	 * @param contentText Notification panel content text
	 * @param tickerText Text to show in status bar when notification is created
	 * @param onClickActivity Target {@link android.app.Activity} on notification click
	 */
	public NotificationBuilder(final Context context, final int drawableId,
			final String contentTitle, final String contentText,
			final String tickerText, final Class onClickActivity) {
		notificationId = 0;
		iconResId = drawableId;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.tickerText = tickerText;
		targetActivity = onClickActivity;
	}

	/**
	 * Creates and returns the {@link Notification}.
	 *
	 * @param context Application context
	 */
	@SuppressWarnings("deprecation")
	final Notification build(final Context context) {
		// Built with the pre-builder Notification API, hence the deprecation suppression.
		Notification n = new Notification(iconResId, tickerText, System.currentTimeMillis());
		Intent intent = new Intent(context, targetActivity).
			addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and no flags, so every builder for the same activity shares one
		// PendingIntent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		n.setLatestEventInfo(context, contentTitle, contentText, pending);
		return n;
	}

	/**
	 * Passes this notification's settings to {@link ProtectionServiceManager}.
	 *
	 * @param context Application context
	 */
	public NotificationBuilder show(final Context context) {
		ProtectionServiceManager.savePersistentNotificationPrefs(context,
				notificationId,
				iconResId,
				contentTitle,
				contentText,
				tickerText,
				targetActivity);
		return this;
	}

	/**
	 * Set {@link Notification} unique ID.
	 *
	 * @param id {@link Notification} unique ID
	 */
	public NotificationBuilder setNotificationId(final int id) {
		notificationId = id;
		return this;
	}
}
