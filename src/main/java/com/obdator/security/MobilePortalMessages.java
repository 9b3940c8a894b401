/*
 * Static front end to one shared MobilePortalMessageQueue. The queue is created lazily under
 * queueLock from the first non-null context. Received broadcasts enable the queue and enqueue
 * null, and the static helpers wrap a type and JSON payload in a MobilePortalMessage before
 * enqueueing. Calls that pass a null context act only once some earlier call has created the
 * queue.
 */
package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class MobilePortalMessages extends BroadcastReceiver {

	private static MobilePortalMessageQueue messageQueue = null;
	private static Object queueLock = new Object();

	/**
	 * Returns false only when the queue does not exist yet and no context is given; creation is
	 * guarded so concurrent callers build only one queue.
	 */
	protected static boolean ensureQueueReady(Context context) {

		synchronized(queueLock) {

			if (messageQueue == null) {
				if (context == null) {
					Logger.error("checkQueueInitialized: null context");
					return false;
				}
				messageQueue = new MobilePortalMessageQueue(context);
			}
		}

		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ensureQueueReady(context)) {
			Logger.debug("MobileShield", "MobilePortalMessage::OnReceive");
			// Enables the queue before enqueueing null.
			messageQueue.setEnabled(true);
			messageQueue.enqueue(context, null);
		}
	}

	public static void enqueueMessage(Context context, int type, JSONObject message) {

		if (ensureQueueReady(context)) {
			MobilePortalMessage msg;
			msg = new MobilePortalMessage(context, type, message);
			messageQueue.enqueue(context, msg);
		}
	}

	public static void enqueueMessageWithCallback(Context context, int type, JSONObject message,
			SecurityAlert alert) {

		if (ensureQueueReady(context)) {
			// The alert is attached before enqueueing, so it is in place once the queue holds the
			// message.
			MobilePortalMessage msg = new MobilePortalMessage(context, type, message);
			msg.setAlert(alert);
			messageQueue.enqueue(context, msg);
		}
	}
	
	public static void sendMessageWithCallback(Context context, int type, JSONObject message,
			SecurityAlert alert) {

		if (ensureQueueReady(context)) {
			MobilePortalMessage msg = new MobilePortalMessage(context, type, message);
			msg.setAlert(alert);
			messageQueue.enqueue(context, msg);
		}
	}

	public static void flushQueue(Context context) {

		if (ensureQueueReady(context)) {
			// Rehashes stored passwords and clears the busy flag before enqueueing null.
			messageQueue.rehashPasswords();
			messageQueue.setBusy(false);
			messageQueue.enqueue(context, null);
		}
	}

	public static boolean hasPendingMessages(Context context) {

		if (ensureQueueReady(context))
			return messageQueue.processQueue();
		// If the queue cannot be created, this reports true rather than false.
		return true;
	}

	public static void setProcessingEnabled(boolean enabled) {

		// With a null context, this does nothing until another call has already created the queue;
		// the same holds for updateQueueItem.
		if (ensureQueueReady(null)) {
			messageQueue.setBusy(enabled);
		}
	}

	public static void updateQueueItem(Long itemID, int httpType, int dataType) {
		if (ensureQueueReady(null)) {
			messageQueue.updateRecord(itemID, httpType, dataType);
		}
	}
}
