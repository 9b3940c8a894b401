/*
 * A low-priority daemon thread that runs its own message loop, where a TransferQueueHandler
 * processes the transfer queue each time scheduleProcessing posts a message. Until run() has
 * created that handler, a processing request schedules a one-shot retry alarm instead. Network
 * checks combine the active connection with the wifi-only preference. A single progress notifier
 * is created lazily by startWorker and reused, and the remaining methods forward to it only when
 * it exists.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.obdator.security.Logger;
import com.obdator.security.PrefsStore;

class SyncFileTransferQueue extends Thread {
	/**
	 * Holds -1 until SyncRetryAlarm shows the suspended notification and stores its id here, so
	 * reactivation can cancel it.
	 */
	static int notificationId = -1;
	
	SyncProgressNotifier worker = null;
	TransferQueue transferQueue = null;
	
	Context context;
	Class receiverClass;
	SyncRetryAlarm alarmScheduler;
	SyncTransferItem currentItem = null;
	/**
	 * Created in run() on this thread; it stays null before start() has run, which is the case
	 * scheduleProcessing checks.
	 */
	private Handler handler = null;

	public SyncFileTransferQueue(Context context, TransferQueue transferQueue, 
			Class receiverClass, String alarmAction) {
		super("TransferQueueThread");
		
		this.context = context;
		this.transferQueue = transferQueue;
		this.receiverClass = receiverClass;
		this.alarmScheduler = new SyncRetryAlarm(context, receiverClass, alarmAction);

		this.setDaemon(true);
		this.setPriority(Thread.MIN_PRIORITY);
	}
	
	/**
	 * A request made before the looper is ready is not lost: the alarm broadcast can trigger
	 * processing later.
	 */
	public void scheduleProcessing() {
        if (handler == null) {
            Logger.warn("Still no handler available to handle SyncFileTransferQueue... will set alarm...");
            alarmScheduler.scheduleAlarm(true);
        } else {
            handler.sendMessage(handler.obtainMessage());
        }
	}
	
	@Override
	public void run() {
		// prepare() must come before the handler is constructed so the handler binds to this
		// thread's looper; loop() then blocks, dispatching messages for the rest of the thread's
		// life.
		Looper.prepare();
		
		handler = new TransferQueueHandler(this);
		
		Looper.loop();
	}

	/**
	 * Online requires both the wifi preference to be satisfied and an active network that reports
	 * itself connected.
	 */
	final boolean isNetworkOnline() {
    	boolean isOnline = false;
    	if (isWifiRequirementMet(context)) {
	    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if (cm != null) { 
	    	   NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    	   if (netInfo != null) {
	    	      isOnline = netInfo.isConnected(); 
	    	   }
	    	}
    	}
    	Logger.verbose("SyncFileTransfer " + (isOnline ? "Online" : "Offline"));
    	return isOnline;
    }

	/**
	 * When the wifi-only preference is off this returns true without checking anything; when it is
	 * on, a missing connectivity service or a disconnected wifi network gives false.
	 */
	private boolean isWifiRequirementMet(Context context) {
		boolean connected = true;
		if (PrefsStore.getBooleanPrefOrDefault(context, "PREF_SYNC_SETTINGS_WIFIONLY")) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				connected = wifiInfo != null && wifiInfo.isConnected();
			} else {
				connected = false;
			}
			Logger.verbose(connected ? "WiFi is connected" : "WiFi is not connected");
		}
	    return connected;
	}
	
	public int getPendingCount() {
	    return worker == null ? 0 : worker.computePercent();
	}
	
	public String getCurrentFileName() {
	    return worker == null ? "" : worker.describeProgress();
	}

    public void cancelCurrentTransfer() {
        if (worker != null) {
            worker.refreshNotification();
        }
    }
    
    final void stopWorker() {
        if (worker != null) {
            worker.cancelNotification();
        }
    }
    
    final void reportResult(int errorCount) {
        if (worker != null) {
            worker.showCompletion(errorCount);
        }
    }
    
    /**
     * The notifier is created once and kept, so later batches reuse the same instance after
     * clearing it.
     */
    final void startWorker() {
        if (worker == null) {
            worker = new SyncProgressNotifier(this);
        }
        worker.clearNotification();
    }
}
