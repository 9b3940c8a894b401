/*
 * Front end of the outgoing portal queue: callers enqueue messages, which are persisted in a
 * SQLite-backed store, and a background CommandQueueThread is woken by posting to its Handler. The
 * thread, store, handler and alarm flag are static and shared by every instance, while enabled,
 * busy, current and retryCount are per instance. nextMessage chooses between a single send and a
 * batch from the pending count. Disabling the queue schedules a repeating alarm broadcast whose
 * delay doubles up to a ceiling, and at construction any queue saved in a private file is moved
 * into the store.
 */
package com.obdator.security;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePortalMessageQueue {

	private Context	context = null;
	private boolean enabled = true;
	private boolean busy = false;
	static MobilePortalMessageStore messageStore;
	private static CommandQueueThread queueThread = null;
	private static Handler handler = null;
    static boolean alarmSet = false;
    /**
     * current is read under lock by waitForCurrent, which holds back setting-change and
     * threat-alert scans while it is being sent.
     */
    MobilePortalMessage current = null;

	int retryCount = 0;
	
	Object lock = new Object();

	public MobilePortalMessageQueue(Context context) {
		this.context = context;

		// The thread and store are created once per process; loadQueue still runs for each new
		// instance.
		if (queueThread == null)
		{
			queueThread = new CommandQueueThread(this, context);
            queueThread.setPriority(Thread.MIN_PRIORITY);
			queueThread.start();
		}
		
		if (messageStore == null)
		{			
			messageStore = new MobilePortalMessageStore(context); 
			messageStore.open();
			
		}
		loadQueue();
	}

	private void storeMessage(MobilePortalMessage msg)
	{
		// With this build option off, messages are dropped rather than stored.
		if (BuildOptions.getBoolean(context, "useWebrootPortal"))
		{
			messageStore.addMessage(msg);
		}
	}
	
	private long backlogCount() {
		long result = messageStore.countPending();

		Logger.verbose("WebrootSecurity", String.format("BACKLOG COUNT: %d", result));
		
		return result;
	}
	
	private MobilePortalBatchMessage getNextBatch() {
		return messageStore.takeBatch();
	}
	
	final MobilePortalMessage nextMessage() {
		// Five or more pending records switch to a batch of up to the store's batch limit; fewer
		// go out one at a time.
		if (backlogCount() > 4)			
			return getNextBatch();
		
		return messageStore.nextPending();		
	}
	
	void removeMessage(MobilePortalMessage message) {
		messageStore.deleteRecord(message.getRowId());
	}

	final long queueSize() {		
		return messageStore.countAll();
	}

    final boolean isQueueEmpty() {
    	return messageStore.countAll() < 1;
    }

	public void enqueue(Context context, MobilePortalMessage message) {
		// Setting changes are checked against the queued ones for
		// duplicates and contradictions before being stored.
		if (message != null) {
			boolean addToQueue = true;

            // Type 0 is a setting change; addSettingChange returns false for an exact duplicate,
            // which is then never stored.
            if (message.getType() == 0)
            	addToQueue = addSettingChange(message);

            if (addToQueue) {
            	storeMessage(message);
            	
            	Logger.debug("WebrootSecurity", "Add to Portal Queue: " + queueSize());
            }
		}

		// getHandler may return null, so it is retried on each call; while it is null the message
		// stays stored but no wake-up is sent.
		if (handler == null) {
			handler = queueThread.getHandler();
		}

		if (handler == null)
			Logger.warn("WebrootSecurity", "Still no handler available.");

		if (handler != null) {
			// The posted message is empty and only wakes the worker; enabling first cancels the
			// retry alarm if the queue had been disabled.
			Message msg = handler.obtainMessage();

			setEnabled(true);
			handler.sendMessage(msg);
		}
	}

	private boolean addSettingChange(MobilePortalMessage message) {
		// busy stays true while the check waits and runs, so isBusy reports it.
		setBusy(true);
		try {
			waitForCurrent();
			return messageStore.checkSettingChange(message);
		}
		finally {
			setBusy(false);
		}
	}
	
	private void waitForCurrent() {
		for(;;) {  // Polling check
			final MobilePortalMessage current0;
			synchronized (lock) {
				current0 = current;
			}
			// Waits only while the current message is in progress but not queued; a null current
			// returns at once, and interrupts are ignored so polling continues.
			if (current0 != null && current0.isInProgress() && !current0.isQueued()) { 
				try {
					Thread.sleep(1000); // 1 second, poll again
					Logger.verbose("Waiting for current message to finish processing");
				}
				catch (InterruptedException e)
				{
					// do nothing
				}
			}
			else {
				break;
			}
		}		
	}

	public boolean processQueue() {
		setBusy(true);
		try {
			waitForCurrent();
			// True unless the store withdrew an idle threat alert.
			return messageStore.checkThreatAlerts();
		}
		finally {
			setBusy(false);
		}
	}

	public void rehashPasswords() {
		messageStore.rehashPasswords();
	}
	
	private void loadQueue() {
		try {
			FileInputStream ss = context.openFileInput("PortalProcessingQueue");
			byte[] buffer;
			try {
				// The file is read in one buffer sized by available() and deleted before parsing,
				// so each saved queue is imported at most once.
				buffer = new byte[ss.available()];
				ss.read(buffer);
			} finally {
				ss.close();
			}
			context.deleteFile("PortalProcessingQueue");
			
			String json = new String(buffer);

			try {
				JSONArray array = new JSONArray(json);
				
				for (int i = 0; i < array.length(); ++i) {
					try {
						JSONObject object = array.getJSONObject(i);
						int type = getMessageType(object);						
						// Entries without an integer "type" are skipped.
						if (type == -1) {
							continue;
						}
						
						MobilePortalMessage message = new MobilePortalMessage(context, type, object);
						boolean saveFlag = true;
						// The constructor swallows a missing alertTypeId, so it is checked again
						// here to drop such alert entries; a missing params object throws to the
						// outer catch and skips the entry as well.
						if ((type == 2) || (type == 3))
						{
		        			JSONObject params = object.getJSONObject("params");
		        			try { 
		            			int alertId = params.getInt("alertTypeId") - 1;
		        				message.setAlert(AlertManager.getAlert(context, alertId));
		        			}
		        			catch (JSONException exc) {		        				
		        				// No alertTypeId in params, so this is a corrupt persisted alert.  Ignore it.
		        				Logger.warn("WebrootSecurity", "Corrupt persisted alert: " + params.toString(),
		        						exc);
		        				saveFlag = false;		        				
		        			}       				
						}

						if (saveFlag) {
							storeMessage(message);
						}
					} catch (JSONException e) {
						Logger.warn("WebrootSecurity", "Corrupt item found in portal queue", e);
					}
				}
				
				Logger.debug("WebrootSecurity", "Loaded (" + array.length() + " items)");				
			} catch (JSONException e) {
				Logger.error("WebrootSecurity", "Corrupt portal queue found", e);
			}			
		}
		catch (FileNotFoundException e1) {
		}
		catch (IOException e) {
			Logger.error("WebrootSecurity", "IOException loading portal queue", e);
		}		
	}

	private static int getMessageType(JSONObject object) {
		int result = -1;
		
		try {
			result = object.getInt("type");
		}
		catch (JSONException exc) {
			Logger.error("WebrootSecurity", "getMessageType: " + exc.getMessage());
		}
		
		return result;
	}
	
	public synchronized void setEnabled(boolean value) {
		// Only transitions act: disabling an enabled queue schedules the alarm unless one is
		// already set, enabling a disabled one cancels it, and repeating the same value does
		// nothing.
		if ((value == false) && (enabled == true)) {
			// If it is enabled, we disable it, which means set the alarm.
			
			if (!alarmSet)
				scheduleAlarm(context);
		}
		else if ((value == true && enabled == false)) {
			// Re-enabling cancels the retry alarm.
			cancelAlarm(context);
		}	
		enabled = value;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setBusy(boolean value) {
		busy = value;
	}

	public synchronized boolean isBusy() {
		return busy;
	}

	private synchronized int nextRetryDelay() {
		// The delay starts at 30000 ms and doubles while under 960000: 30000, 60000, 120000,
		// 240000, 480000, then 960000, which is not below the limit and so stays there.
		if (retryCount == 0) {
			retryCount = 30000;  // in milliseconds
		}
		else if (retryCount < (1000*60*16)) { // 16 minutes
			retryCount *= 2;
		}
		
		Logger.debug("WebrootSecurity", 
					"MobilePortalMessageQueue alarmRetry set to " + retryCount + "ms");
		
		return retryCount;
	}
	
	synchronized void scheduleAlarm(Context context) {
		this.context = context;
		
		Intent notifyIntent = new Intent("PROCESS_QUEUE_ALARM");
		// The PendingIntent is keyed by action and request code 0, so cancelAlarm's identical one
		// matches this alarm, and the cancel below drops any earlier schedule.
		PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, notifyIntent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// Cancel any existing alarms first.
		am.cancel(pi);
		
		// Schedule a repeating alarm.
		Long alarmTimeout = new Date().getTime();
		int alarmRetry = nextRetryDelay();
		
		// The first broadcast comes one delay from now and then repeats at that interval, waking
		// the device if needed.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
	                    alarmTimeout + alarmRetry, 
	                    alarmRetry, 
	                    pi);		
		
		alarmSet = true;

		Logger.debug("WebrootSecurity", "Set alarm to retry MobilePortal Queue: " + new Date(alarmTimeout + alarmRetry).toLocaleString());
	}
	
	synchronized void cancelAlarm(Context context) {
	    this.context = context;
	    
	    AlarmManager am = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("PROCESS_QUEUE_ALARM"), 0);
	    alarmSet = false;
	    am.cancel(pi);
	}

    public void updateRecord(Long id, int toggleProcessing, int toggleBatched) {
        messageStore.updateRecord(id, toggleProcessing, toggleBatched);
    }

}
