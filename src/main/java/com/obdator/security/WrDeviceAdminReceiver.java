/*
 * Receives device admin callbacks. It records whether admin is enabled and refreshes the
 * notification. When admin is disabled on API 23 and up, it switches off the lost-phone and
 * SIM-watch prefs. A successful unlock clears the lockdown flags and ends LockDownActivity. A
 * failed unlock either restarts the settings lockdown or sets ild once.
 */
package com.obdator.security;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WrDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        PrefsStore.setBooleanPref(context, "PREF_DEVICE_ADMINISTRATION_ENABLED", true);
        NotificationHelper.updateNotification(context);
        Logger.info("MobileSecurity", "Device Administration Enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        PrefsStore.setBooleanPref(context, "PREF_DEVICE_ADMINISTRATION_ENABLED", false);
        NotificationHelper.updateNotification(context);
        Logger.info("MobileSecurity", "Device Administration Disabled");

        // API 23 and up, matching the same check in WrApplication, so both places clear these
        // prefs under the same rule.
        if (Build.VERSION.SDK_INT > 22) {
            PrefsStore.setBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false);
            PrefsStore.setBooleanPref(context, "PREF_LOST_DEVICE_WATCH_SIMCARD", false);
        }
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        // Clear the lockdown state flags.
        PrefsStore.setBooleanPref(context, "PREF_DEV_ADMIN_IN_LOCKDOWN", false);
        PrefsStore.setBooleanPref(context, "ild", false);

        // Clear out the lost device message text
        PrefsStore.setStringPref(context, "PREF_LOST_DEVICE_SMS_TEXT", "");
        DevicePolicyManager dpm = null;
        // Only when PREF_COMMAND_DATA is present is it removed, the password quality set to 0, and
        // the password reset to empty. finishLockDown below runs either way.
        if(PrefsStore.hasPref(context, "PREF_COMMAND_DATA")) {
            PrefsStore.removePref(context, "PREF_COMMAND_DATA");
            dpm=(DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName me=new ComponentName(context.getApplicationContext(), WrDeviceAdminReceiver.class);
            dpm.setPasswordQuality(me,0);
            dpm.resetPassword("",0);
        }
        LockDownActivity.finishLockDown();
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        // The settings-lockdown branch is checked first and restarts only on API 14 and up;
        // otherwise the lockdown flags decide.
        if (PrefsStore.getBooleanPrefOrDefault(context, "PREF_DEV_ADMIN_IN_SETTINGS_LOCKDOWN")) {
            if (Build.VERSION.SDK_INT > 13) {
                DeviceAdminUtils.startSettingsLockdown(context, false);
            }

        } else if (PrefsStore.getBooleanPrefOrDefault(context,
                "PREF_DEV_ADMIN_IN_LOCKDOWN") && !PrefsStore.getBooleanPrefOrDefault(
                context, "ild")) {

            // If admin is no longer active, ild stays unset.
            if (!DeviceAdminUtils.isDeviceAdminActive(context)) {
                return;
            }

            // With ild set, later failures skip this branch until onPasswordSucceeded clears it.
            PrefsStore.setBooleanPref(context, "ild", true);
        }
    }
}
