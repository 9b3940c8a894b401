/*
 * Schedules and cancels the alarm broadcast that retries the transfer queue, with a delay that
 * doubles from 30 seconds up to 960 seconds between failures. setActive switches between a running
 * state and a suspended one, scheduling a repeating alarm and showing a notification when
 * suspending, and cancelling both when resuming. resetRetryDelay returns the delay to its starting
 * point after a successful transfer.
 */
package com.obdator.security.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdator.security.Logger;
import com.obdator.security.NotificationHelper;
import com.obdator.security.complete.R;

import java.util.Date;

class SyncRetryAlarm
{
    /**
     * Starts true, so the first setActive(true) does nothing and the first setActive(false)
     * suspends.
     */
    private boolean active = true;
    private int retryDelay = 0;

    private Context context;
    private String action;
    Class receiverClass;

    public SyncRetryAlarm(Context context, Class receiverClass, String alarmAction)
    {
        this.context = context;
        this.receiverClass = receiverClass;
        this.action = alarmAction;
    }

    final void resetRetryDelay() {
        retryDelay = 0;
    }

    /**
     * Sequence of delays: 30000, 60000, 120000, 240000, 480000, then 960000 ms; once the delay
     * reaches 960000 it no longer doubles and stays there.
     */
    private int nextRetryDelay() {
        if (retryDelay == 0) {
            retryDelay = 30000; // 0.5min
        } else if (retryDelay < 960000) {
            retryDelay *= 2;
        }
        Logger.debug("SyncFileTransferQueue alarmRetry value is: " + retryDelay + "ms");
        return retryDelay;
    }

    /**
     * Cancelling first replaces any earlier alarm for the same action; a one-shot request uses
     * Long.MAX_VALUE as the repeat interval so it effectively fires only once, otherwise it
     * repeats at the chosen delay.
     */
    final void scheduleAlarm(boolean oneShot)
    {
        Intent intent = new Intent(action);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0); // schedule the broadcast using an alarm

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // get the system alarm manager
        am.cancel(pending); // cancel any previous scheduled alarm
        long now = new Date().getTime();
        int interval = nextRetryDelay();
        am.setRepeating(AlarmManager.RTC_WAKEUP, now + interval, (oneShot ? Long.MAX_VALUE : interval), pending);
        Logger.debug("Set alarm to retry SyncFileTransfer Queue: " + (new Date(now + interval)).toLocaleString());
    }

    private void cancelAlarm()
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // get the system alarm manager
        Intent intent = new Intent(action);
        am.cancel(PendingIntent.getBroadcast(context, 0, intent, 0)); // cancel any previous scheduled alarm
    }

    /**
     * Work happens only on a real change of state, so repeated calls with the same value neither
     * reschedule the alarm nor show a second notification.
     */
    final synchronized void setActive(boolean isActive) {
        if (isActive != this.active) {
            if (isActive) {
                cancelAlarm();
                if (SyncFileTransferQueue.notificationId != -1) {
                    NotificationHelper.cancelNotification(context, SyncFileTransferQueue.notificationId);
                }
            } else {
                scheduleAlarm(false);
                SyncFileTransferQueue.notificationId = NotificationHelper.showNotification(context,
                        R.drawable.icon_info, context.getString(R.string.sync_transfer_suspended_notification),
                        context.getString(R.string.sync_transfer_suspended_notification_info), new Intent(context, receiverClass));
            }
            this.active = isActive;
        }
    }
}
