/*
 * Handles a recurring alarm broadcast by storing when it fired, then deciding whether a license
 * check and a scheduled scan are due, starting ScanService with a different action for each. The
 * license check runs only when the stored last check is more than 24 hours old, and it is held
 * back for a minute after a recorded failure. The scan is due once the configured number of hours,
 * less a fifteen-minute grace, has passed since the last scan and the network is connected.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class AlarmReceiver extends AnalyticsReceiver {
	
	private static final long LICENSE_REQUEST_INTERVAL_IN_MS = 86400000;
    private static final long LICENSE_FAIL_REQUEST_INTERVAL_IN_MS = 60000;

	@Override
	public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
	
    	Logger.info("daily alarm received");
    	PrefsStore.setLongPref(context, "PREF_LAST_DAILY_ALARM", new Date().getTime());
    	
    	checkLicense(context);
        scanIfDue(context);		
	}

    private void checkLicense(Context context) {
        long lastLicenseRequest = PrefsStore.getLongPrefOrDefault(context, "PREF_LICENSE_LAST_LICENSE_CHECK");

        if ( lastLicenseRequest < ( new Date().getTime() - LICENSE_REQUEST_INTERVAL_IN_MS ) ) {
            Logger.info("License check alarm received");
            
            long lastLicenseRequestFailure = 
            		PrefsStore.getLongPrefOrDefault(context, "PREF_LICENSE_LAST_LICENSE_CHECK_FAILURE");
            if(lastLicenseRequestFailure < (new Date().getTime()
            		 - LICENSE_FAIL_REQUEST_INTERVAL_IN_MS ) ) {
            	startWorkerThread(context);
            	context.startService(new Intent("ACTION_LICENSE_CHECK").setClass(context, ScanService.class));
            } else {
            	Logger.info("Skipping license check, since last failure was less than a minute ago");
            }
        }
    }

    private boolean scanIfDue(Context context) {
        boolean isStarted = false;

        // Frequency is in hours and stored as a string, and 0 or less turns scheduled scans off.
        // Example: with the default 168 and the last scan 167h50m ago, adding the grace gives
        // 168h05m, which exceeds 168h, so a scan starts.
        int frequency = Integer.parseInt(PrefsStore.getStringPref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", "168"));

        long lastTime = PrefsStore.getLongPrefOrDefault(context, "last_scan");
        long currentTime = new Date().getTime();

        long timeDiff = currentTime - lastTime + 900000 ;   // 15 min grace period


        if ( frequency > 0 && timeDiff > ( frequency * 60 * 60 * 1000 ) ) {
            Logger.info("Scan alarm recenved");
            // Without a connection no scan starts and false is returned. This code leaves
            // last_scan unchanged, so the next alarm tests again.
            if ( WebRequestHelper.isNetworkConnected( context ) ) {
                context.startService(new Intent("ACTION_COMMAND_START_SCAN").setClass(context, ScanService.class));
                isStarted = true;
            }
        }

        return isStarted;
    }
    
    private void startWorkerThread(Context context){
    	// The EULA re-accept updater runs on its own thread so the receiver isn't held up. It is
    	// skipped when LicenseManager.isNttPackage reports true.
    	if(!LicenseManager.isNttPackage(context)){
    		EulaReacceptUpdater reacceptUpdater =new EulaReacceptUpdater(this, context);
    		Thread reacceptThread = new Thread(reacceptUpdater);
    		reacceptThread.start();
    	}
    }

}
