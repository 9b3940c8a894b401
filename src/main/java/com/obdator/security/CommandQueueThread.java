package com.obdator.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.flurry.android.FlurryAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread with its own looper. Its handler drains the portal queue, and each posted message's
 * outcome comes back through onResult on this same thread.
 */
class CommandQueueThread extends Thread implements MessageResultCallback {
	
	final MobilePortalMessageQueue queue;
	
	private Handler handler = null;
	
	/**
	 * Returns null until run() has created the handler, so nothing can be posted before the thread
	 * has started and prepared its looper.
	 */
	public Handler getHandler()
	{
		return handler;
	}
	
	Context context = null;
	
	public CommandQueueThread(MobilePortalMessageQueue queue, Context context) {
		
		super("ProcessQueueThread");
		
		this.queue = queue;
		
		// Daemon, so this never-ending looper does not keep the process from exiting.
		setDaemon(true);
		
		this.context = context;
	}
	
	@Override
	public void run() {
		
		// Must come before the handler is built so the handler binds to this thread's looper
		// rather than the caller's.
		Looper.prepare();
		
		// create the handler for processing the queue
		//
		handler = new PortalQueueHandler(this);
		
		// run the looper until otherwise instructed
		//
		Looper.loop();
	}
	
	/**
	 * Processes the commands received from the server
	 * @param message The message whose params contain the commands.
	 */
	private void processCommands(MobilePortalMessage message) {
		
		JSONObject result = message.getParams();
		
		// get a wakelock to prevent the CPU from going to sleep
    	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU awake while commands run. The screen may still turn
		// off.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString());
		
		wl.acquire();

		try {

			// want this happening as a background process
			//
			FlurryAgent.setReportLocation(false);
			Flurry.onStartSession(context);

			try {

				Logger.debug("WebrootSecurity", "Processing command queue");

				if (result != null) {

					try {

						JSONArray data = result.getJSONArray("info");

						LdpCommandHandler commandHandler = new LdpCommandHandler();

						// Each entry needs an integer commandSpecifier, a commandId and a message.
						// A missing commandData becomes an empty string. A malformed entry aborts
						// the remaining entries, but commands already dispatched stay dispatched.
						for (int i = 0; i < data.length(); i++) {

							commandHandler.dispatchCommand(context,Integer.parseInt(
									data.getJSONObject(i).getString("commandSpecifier")),
									data.getJSONObject(i).getString("commandId"),
									data.getJSONObject(i).optString("commandData"),
									data.getJSONObject(i).getString("message"),
									"", this.handler);
						}

					} catch (JSONException | NumberFormatException e) {

						Logger.error("WebrootSecurity", "Error parsing command queue result: " +
								result.toString(), e);
					}
				}
			}
			finally {
			
				Flurry.onEndSession(context);
			}
		} finally {

        	// Release only while held, since releasing a lock that is not held throws.
        	if (wl.isHeld())
        		wl.release();
        	else
        		Logger.warn("WebrootSecurity", "CommandPollRunnable - Under-locked wakelock.");
		}
	}

	/**
	 * Processes API responses messages logic based on the type of request and response messages
	 * @param result The result code of the post
	 * @param message The MobilePortalMessage object that contains request data
	 */

	@Override
	public void onResult(int result, MobilePortalMessage message) {

		// postToPortal is fine
		//
		if (result == 0) {

			// Result codes are 0 for success, -1 for a connectivity failure to retry, and 2 for a
			// failure that disables the portal. Any other code is logged and the message is
			// dropped.
			try {
				// if result is alert activate or deactivate
				//
				if (message.getType() == 2) {

					SecurityAlert alert = message.getAlert();

					if (alert != null) {

						JSONObject info = message.getParams();

						if (info != null) {

							JSONObject data = info.getJSONObject("info");

							if (data != null) {

								alert.setAlertId(data.getInt("alertId"));

								Logger.debug("WebrootSecurity",
										"processResults (alert activated) - id: " + alert.getAlertId());

								// persist
								//
								AlertManager.saveAlerts(context);
							}
						}
					}
				}
				else if (message.getType() == 3) {

					SecurityAlert alert = message.getAlert();

					if (alert != null) {

						Logger.debug("WebrootSecurity", "processResults (alert deactivated) - id: " + alert.getAlertId());
						alert.setAlertId(-1);

						// persist
						//
						AlertManager.saveAlerts(context);
					}
				}
			} catch (JSONException e) {
				Logger.error("WebrootSecurity", "processResults - JSONException:", e);
			}

			// Marking it queued makes it removable in the removal step below.
			message.setQueued(true);

			// reset the retry count
			//
			queue.retryCount = 0;

			// Type 10 carries server commands in its params. They run only after the retry count
			// has been cleared.
			if( message.getType() == 10)
				processCommands(message);
			
			Logger.debug("WebrootSecurity", "PostToPortalTask - Success");

		} else if(result == -1) {

			Logger.error("WebrootSecurity", "PostToPortalTask - Connectivity Issues");

			// if it's a batch, reset it
			//
			if (message.getType() == 7) {

				MobilePortalBatchMessage batch = ((MobilePortalBatchMessage) message);
				// The batch is reset but not removed, because removal is skipped for -1.
				batch.resetBatch(this.context, MobilePortalMessageQueue.messageStore);

				Logger.debug("WebrootSecurity", "Batch messages cleared, removing it from queue");
			}
			else {

				// something temporary is going on, leave the message in the queue
				//
				message.resetState(MobilePortalMessageQueue.messageStore);
			}

			// disable the queue
			//
			queue.setEnabled(false);
		}
		else if(result == 2) {

			if (message.getParams() != null && message.getParams().toString() != null)
				Logger.error("WebrootSecurity", "PostToPortalTask - Error Code: " + result + " " + message.getParams().toString());
			else
				Logger.error("WebrootSecurity", "PostToPortalTask - Error Code: " + result);

			// if it's a batch, reset first, then remove
			//
			if (message.getType() == 7) {

				// The message is nulled afterwards, so neither the removal nor the in-progress
				// reset below touches it.
				MobilePortalBatchMessage batch = ((MobilePortalBatchMessage) message);
				batch.resetBatch(this.context, MobilePortalMessageQueue.messageStore);

				// remove from queue
				//
				message = null;
				Logger.info("WebrootSecurity", "Batch messages cleared, removing it from queue");
			}
			else {

				message.resetState(MobilePortalMessageQueue.messageStore);
			}

			// disable the queue and the portal
			//
			queue.setEnabled(false);
			// With the portal disabled, PortalQueueHandler returns early on every later pass.
			PasswordManager.setPortalEnabled(this.context, false);
		}
		else {

			if (message.getParams() != null && message.getParams().toString() != null)
				Logger.error("WebrootSecurity", "PostToPortalTask - Error Code: " + result + " " + message.getParams().toString());
			else
				Logger.error("WebrootSecurity", "PostToPortalTask - Error Code: " + result);

			// Marked queued so it is removed below. Unknown codes are never retried.
			message.setQueued(true);
		}

		// only remove if this is not a connectivity issue
		//
		if(result != -1) {

			// Batch messages (type 7) are never removed by this step.
			if (message != null && message.isQueued() && message.getType() != 7) {

				// remove the message
				//
				queue.removeMessage(message);
			}
		}

		// cancel the alarm if set; after a failure, disabling the queue above has just set the
		// retry alarm, which stays
		//
		if (MobilePortalMessageQueue.alarmSet && result != -1 && result != 2)
			queue.cancelAlarm(context);

		// connectivity issues, reschedule it
		//
		if(result == -1 ||
				result == 2) {

			// Reschedule only if no alarm remains. The message is marked not in progress so the
			// retry picks it up, and no alarm is set for an empty queue.
			if(!MobilePortalMessageQueue.alarmSet) {

				if (message != null)
					message.setInProgress(false);

				// reschedule the message process
				//
				if(!queue.isQueueEmpty())
					queue.scheduleAlarm(context);
			}
		}
	}
}
