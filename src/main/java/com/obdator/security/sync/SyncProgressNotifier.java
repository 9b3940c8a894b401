package com.obdator.security.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obdator.security.NotificationHelper;
import com.obdator.security.complete.R;

import java.util.Date;

/**
 * TransferListener that keeps track of bytes transferred, updates the status
 * bar notification, and decides if the transfer should continue.
 */
class SyncProgressNotifier implements TransferListener {

	final SyncFileTransferQueue owner;
	Notification notification;
	private long lastPercent;
	private int lastQueueCount;
	private int progressPercent;
	private int textColorRetries;
	private long bytesDone;
	private long bytesTotal;
	private long lastUpdateTime;

	/**
	 * Preferred constructor.
	 *
	 * @param owner
	 *            The SyncFileTransferQueue that owns this TransferProgress
	 *            listener.
	 */
	public SyncProgressNotifier(SyncFileTransferQueue owner) {
		this.owner = owner;
		notification = null;
		// -1 never equals a queue size, so the first updateNotification call always posts.
		lastQueueCount = -1;
		progressPercent = 0;
		textColorRetries = 10;
		// -1 never equals computePercent, which is always 0 or more, so the first reportProgress
		// call always takes the update branch.
		lastPercent = -1;
		bytesDone = 0;
		bytesTotal = 0;
		lastUpdateTime = 0;
		// createNotification posts first and records the queue count. The updateNotification(0)
		// inside reset then posts only if the count has changed since.
		createNotification();
		reset();
	}

	/**
	 * Fixed id shared by notify and cancel, so every post replaces the same status bar entry and
	 * cancelNotification removes it.
	 */
	private int notificationId() {
		return 2000;
	}

	/**
	 * Private helper to create the base status bar notification.
	 */
	private void createNotification() {
		if (notification == null) {
			notification = new Notification(R.drawable.icon_info,
					owner.context.getString(R.string.sync_synchronizing_notification),
					System.currentTimeMillis());
			// Ongoing keeps the entry from being swiped away. Alert-once stops each later notify
			// with the same id from sounding again.
			notification.flags |= Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_ONLY_ALERT_ONCE;

			// Add the large icon to the notification's panel.
			notification.contentView = new RemoteViews(
					owner.context.getPackageName(),
					R.layout.sync_transfer_notification);
			notification.contentView.setImageViewResource(R.id.syncProgressImage,
					R.drawable.icon_info);
			Integer textColor = SyncTheme.forContext(owner.context)
					.getTextColor();
			if (textColor != null)
				notification.contentView.setTextColor(R.id.syncProgressText,
						textColor);

			// Start the sync activity when the notification is clicked.
			Intent intent = new Intent(owner.context, owner.receiverClass);
			PendingIntent pi = PendingIntent.getActivity(owner.context, 0,
					intent, 0);
			notification.contentIntent = pi;

			// Initialize the notification text.
			updateNotification(0);
		}
	}

	/**
	 * Private helper to update the notification data and text.
	 *
	 * @param progress
	 *            The percent value, as an integer.
	 */
	private void updateNotification(int progress) {
		if (notification != null) {
			// Only update the notification when the queue count has changed.
			int newQueueCount = owner.transferQueue.size();
			// The progress value is stored only when the count changed. A percent passed while the
			// count is unchanged is dropped.
			if (lastQueueCount != newQueueCount) {
				lastQueueCount = newQueueCount;
				progressPercent = progress;
				notification.contentView
						.setTextViewText(
								R.id.syncProgressText,
								owner.context
										.getString(
												R.string.sync_items_in_processing_queue,
												newQueueCount));

				// Apply the retry theme's text color for a limited number of
				// updates.
				if (textColorRetries > 0) {
					// The counter starts at 10, so the retry color is reapplied on at most ten
					// posts.
					--textColorRetries;
					Integer textColor = SyncTheme.forContext(owner.context)
							.getRetryTheme()
							.getTextColor();
					if (textColor != null)
						notification.contentView.setTextColor(
								R.id.syncProgressText,
								textColor);
				}

				try {
					NotificationManager mgr = (NotificationManager) owner.context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					mgr.notify(notificationId(), notification);
				}
				catch (Exception ex) {
					// Notification errors must not halt an in-progress file
					// transfer; cancel the notification and continue.
					cancelNotification();
				}
			}
		}
	}

	/**
	 * Forces the current notification progress to be re-displayed.
	 */
	final void refreshNotification() {
		// Only values strictly between 0 and 100 are re-sent. If the queue count is unchanged,
		// nothing is posted.
		if (progressPercent > 0 && progressPercent < 100)
			updateNotification(progressPercent);
	}

	/**
	 * Helper method used to decrease the number of transfer progress
	 * notifications sent to a minimum of every 9,000 milliseconds (9 seconds).
	 */
	private boolean shouldUpdateNow() {
		boolean retval = false;

		Date now = new Date();
		long nowTime = now.getTime();
		// Worked example: after reset lastUpdateTime is 0, so the first call returns true. With a
		// last update at 10,000 ms, it returns true again only once now passes 19,000 ms.
		if (lastUpdateTime + 9000 < nowTime) {
			lastUpdateTime = nowTime;
			retval = true;
		}

		return retval;
	}

	public void reset() {
		lastUpdateTime = 0;
		lastPercent = -1;
		bytesDone = 0;
		bytesTotal = 0;
		updateNotification(0);
	}

	@Override
	public boolean reportProgress(long bytesDone, long bytesTotal) {
		boolean retval = false;
		this.bytesDone = bytesDone;
		this.bytesTotal = bytesTotal;

		// isRunning is consulted only when the percent changed or 9 s elapsed. Every other call
		// returns false.
		if (lastPercent != computePercent() || shouldUpdateNow()) {
			lastPercent = computePercent();

			// If the queue is not trying to shutdown, continue.
			retval = owner.transferQueue.isRunning();

			// Then, only update the "% complete" notification message on every
			// tenth percent tick.
			int mod10 = computePercent() % 10;
			// Posts happen at 1, 11, 21 ... 91 percent. 1 is also the floor computePercent gives
			// for tiny progress.
			if (mod10 == 1)
				updateNotification(computePercent());
		}

		return retval;
	}

	/**
	 * Helper to convert the current number of bytes transferred into a percent
	 * progress number.
	 *
	 * @return 0 while either byte count is unknown, otherwise an integer
	 *         percentage value of at least 1.
	 */
	public int computePercent() {
		// Returning early on a zero total keeps the division below from dividing by zero.
		if (bytesDone == 0 || bytesTotal == 0)
			return 0;

		// Worked example: 512 of 1,000,000 bytes gives 51,200 / 1,000,000 = 0, which is raised to
		// 1.
		int retval = (int) ((bytesDone * 100) / bytesTotal);
		return retval < 1 ? 1 : retval;
	}

	/**
	 * Public helper to describe the current transfer progress to any calling
	 * function.
	 *
	 * @return A description of the current upload or download progress.
	 */
	public String describeProgress() {
		String retval;
		if (bytesTotal == 0)
			retval = owner.context.getString(R.string.loading);
		else {
			String unit = FileUtils.getSizeUnit(bytesTotal);
			int multiplier = FileUtils.getUnitMultiplier(unit);
			// Integer division truncates, so a done count below one unit shows as 0.
			long myBytesDone = bytesDone / multiplier;
			long myBytesTotal = bytesTotal / multiplier;
			retval = myBytesDone + "/" + myBytesTotal + " " + unit;
		}

		return retval;
	}

	/**
	 * Public helper to remove the "In Progress" notification. Wrapped in a
	 * try/catch block to prevent any Force Close issues from getting through
	 * to the user.
	 */
	final void cancelNotification() {
		try {
			NotificationManager mgr = (NotificationManager) owner.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(notificationId());
		}
		catch (Exception ex) {
			// Ignored.
		}
	}

	/**
	 * Cancels the completion notification, if one is shown, and resets the
	 * progress so the notification can be seen again.
	 */
	final void clearNotification() {
		// -1 means no completion notification id is stored, so there is nothing to cancel.
		if (SyncFileTransferQueue.notificationId != -1)
			NotificationHelper.cancelNotification(owner.context,
					SyncFileTransferQueue.notificationId);
		reset();
	}

	/**
	 * Shows a status bar notification after the queue finishes running,
	 * including the number of failed commands if there were any.
	 */
	final void showCompletion(int numFailedCommands) {
		// A negative count matches neither branch and shows nothing.
		if (numFailedCommands == 0) {
			SyncFileTransferQueue.notificationId = NotificationHelper.showNotification(
					owner.context,
					R.drawable.icon_info,
					owner.context
							.getString(R.string.sync_complete_notification),
					"",
					new Intent(owner.context, owner.receiverClass));
		}
		else if (numFailedCommands > 0) {
			SyncFileTransferQueue.notificationId = NotificationHelper.showNotification(
					owner.context,
					R.drawable.icon_info,
					owner.context
							.getString(R.string.sync_complete_notification),
					String.format(
							owner.context
									.getString(R.string.sync_complete_notification_failure_info),
							Integer.valueOf(numFailedCommands)),
					new Intent(owner.context, owner.receiverClass));
		}
	}

	@Override
	public boolean shouldCancel() {
		// True cancels the transfer: the current item was canceled. With no current item, false.
		return owner.currentItem != null ? owner.currentItem.isCanceled() : false;
	}

}
