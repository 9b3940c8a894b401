package com.dranenix.lpandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dranenix.LPCommon;

/**
 * @note	Broadcast receiver for google cloud to device messaging.
 */
public class C2DMReceiver extends BroadcastReceiver {
	// Shared by every receiver instance (one is made per broadcast), so a later message can
	// cancel the poll an earlier one scheduled.
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private static Runnable mPollTask = new Runnable() {
		public void run() {
			LPCommon.instance.poll_server();
		}
	};
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Bails out before any LPCommon.instance access below, and no message is handled on
    	// BlackBerry.
    	if (LPCommon.instance==null || LP.instance.is_blackberry()) { return; }
    	
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
        	String registration = intent.getStringExtra("registration_id");
            if (intent.getStringExtra("error") != null) {
            	// Registration failed, nothing is stored.
            } else if (intent.getStringExtra("unregistered") != null) {
                // Unregistered, nothing is stored.
            } else if (registration != null) {
            	// Error and unregistered replies leave any stored registration id in place.
            	LPCommon.instance.setpref("gcm_registration_id", registration);
            }
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	String cmd = intent.getExtras().getString("cmd");
        	// A missing cmd or username becomes empty, so the equals calls below cannot throw.
        	if (cmd==null) { cmd = ""; }
        	String username = intent.getExtras().getString("username");
        	if (username==null) { username = ""; }
        	// Polls only while logged in, and only for the user the message names.
        	if (cmd.equals("poll_server") && LPCommon.instance.loggedin) {
        		if (username.equals(LPCommon.instance.username)) {
        			// Restart the delayed poll so repeated messages cause a single poll
        			mHandler.removeCallbacks(mPollTask);
        			// The poll runs 5000 ms after the latest message that reached this handler.
        			mHandler.postDelayed(mPollTask, 5000);
        		}
        	}
        }
    }
}
