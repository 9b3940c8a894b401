package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PostBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts the scheduled scan whenever this broadcast arrives.
		ScanScheduler.startScheduledScan(context);

		// A SIM swapped while the device was off shows at boot.
		new Thread(new SimCardChecker(context.getApplicationContext())).start();
	}

}
