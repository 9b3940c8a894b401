/*
 * Handles a broadcast whose data URI names a package, and does nothing unless that package is this
 * app. It then restarts scan services and fills in default shield prefs that were never set. It
 * resets a browser start page matching an old pattern and turns off lost-device password
 * protection, marking it ignored. The remaining work goes to UpgradeRunnable on a new thread.
 * initDefaultShields is public and static, so other code can call it without a receiver.
 */
package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import com.obdator.engine.ProtectionIntentService;
import com.obdator.security.browser.PreferenceStore;
import com.obdator.security.complete.R;

public class WebrootSecurityUpgradedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // For a data URI such as package:com.x, the scheme-specific part is com.x, so this
        // compares it with our own package name.
        if (!context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            return; // this package wasn't upgraded, so don't do anything
        }

        ScanScheduler.startServices(context);

        // Make sure the default shields are set.  Anything that was set manually will not get changed
        initDefaultShields(context);

        // Reset an old browser start page to the default
        resetBrowserHomepage(context);

        // Turn off lost device password protection and mark it ignored
        resetLostDevicePrefs(context);

        startUpgradeTask(context);
    }

    private void resetLostDevicePrefs(Context context) {
        PrefsStore.setBooleanPref(context, "PREV_LOST_DEVICE_PWD_PROTECT", false);
        PrefsStore.setBooleanPref(context, "PREF_LOST_DEVICE_PWD_PROTECT_IGNORED", true);
    }

    public static void initDefaultShields(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Each shield is enabled only when its key is absent. A value the user stored, even false,
        // makes contains return true and is kept.
        if (!prefs.contains("PREF_SHIELDS_INSTALL")) {
            ProtectionIntentService.setInstallEnabled(context, true);
        }
        if (!prefs.contains("PREF_SHIELDS_FILE_SYSTEM")) {
            ProtectionIntentService.setFileSystemEnabled(context, true);
        }
        if (!prefs.contains("PREF_SHIELDS_EXECUTION")) {
            ProtectionIntentService.setExecutionEnabled(context, true);
        }
        if (!prefs.contains("PREF_SHIELDS_DIALER")) {
            ProtectionIntentService.setDialerEnabled(context, true);
        }
        if (!prefs.contains("PREF_SETTINGS_AUDIT_UNKSRC_ENABLED")) {
            ProtectionIntentService.setUnknownSourcesAuditEnabled(context, true);
        }
        if (!prefs.contains("PREF_SETTINGS_AUDIT_USBDBG_ENABLED")) {
            ProtectionIntentService.setUsbDebugAuditEnabled(context, true);
        }
        if (!prefs.contains("PREF_SHIELDS_SECURE_BROWSING")) {
            ProtectionIntentService.setSecureBrowsingEnabled(context, true);
        }
    }

    private void resetBrowserHomepage(Context context) {
        final String startPageUrl = PreferenceStore.getString(context, "PREF_BROWSER_START_PAGE");

        // Rewritten only when the URL is non-null, contains the host fragment and lacks the
        // traffic marker. Any other page is left alone.
        if (startPageUrl != null && startPageUrl.contains("vendor.example") && !startPageUrl.contains(
                "mobile-app-traffic")) {
            // guessUrl turns the default homescreen resource into a full URL before it is stored.
            final String defaultScreen =
                    URLUtil.guessUrl(context.getString(R.string.browser_default_homescreen));
            PreferenceStore.putString(context, "PREF_BROWSER_START_PAGE", defaultScreen);
        }
    }

    private void startUpgradeTask(Context context) {
        // The receiver itself is passed to the runnable. Running it on a new thread lets
        // onReceive, which runs on the main thread, return at once.
        UpgradeRunnable upgradeTask = new UpgradeRunnable(this, context);
        Thread upgradeThread = new Thread(upgradeTask);
        upgradeThread.start();
    }
}
