/*
 * Handles every broadcast it receives, whatever the intent's action, by logging it and asking
 * TransferQueueFacade to start transfers with the delivered context.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.content.Intent;

import com.obdator.security.AnalyticsReceiver;
import com.obdator.security.Logger;

/**
 * A broadcast receiver for sync restart events.
 */
public class SyncRestartReceiver extends AnalyticsReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("SyncRestartReceiver::OnReceive");

        TransferQueueFacade.startTransfers(context);
    }

}
