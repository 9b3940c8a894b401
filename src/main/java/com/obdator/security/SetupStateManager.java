/*
 * Keeps setup progress in boolean and string preferences through PrefsStore and uses it at launch
 * to either finish setup or reopen a configurator screen. applyUpgradeFlags and
 * checkVersionChanged raise the upgrade state. completeConfigurator clears it along with the
 * started flag, and resetConfigurator clears both progress flags. When setup is incomplete,
 * routeOnLaunch combines these flags with account, portal and device-admin state, and it seeds
 * shield defaults unless it returned early.
 */
package com.obdator.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.obdator.engine.ProtectionIntentService;
import com.obdator.engine.common.LicenseType;

/**
 * Tracks configurator and upgrade state and routes to the matching setup screen.
 */
public class SetupStateManager {

    /**
     * Only sets flags, never clears them, so false arguments leave earlier values alone.
     * firstLaunch clears completion so routeOnLaunch re-enters setup. PREF_IN_APP_UPGRADE makes
     * routeOnLaunch mark the V2 admin as configured instead of opening the Ldp screen.
     */
    public static void applyUpgradeFlags(Context context, boolean firstLaunch, boolean requiresDeviceAdmin) {
        PrefsStore.setBooleanPref(context, "PREF_UPGRADE", true);

        if (firstLaunch) {
            PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_COMPLETE", false);
        }

        if (requiresDeviceAdmin) {
            PrefsStore.setBooleanPref(context, "PREF_IN_APP_UPGRADE", true);
        }
    }

    /**
     * True if PREF_UPGRADE is set. Otherwise it is true when the stored name is non-empty and
     * differs, ignoring case, from the installed one, and then the new name is stored. Example:
     * stored 2.1 and installed 2.2 stores 2.2 and returns true, and a second call returns false.
     * An empty stored name never counts as a change and is not filled in here.
     */
    public static boolean checkVersionChanged(Context context) {
        boolean versionChanged = PrefsStore.getBooleanPrefOrDefault(context, "PREF_UPGRADE");

        if (!versionChanged) {
            PackageManager pm = context.getPackageManager();
            String versionName = null;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                // unreachable; we are searching for package we are running in
            }

            String prefVersionName = PrefsStore.getStringPrefOrDefault(context, "PREF_VERSION_NAME");
            if (!prefVersionName.equalsIgnoreCase("") && !prefVersionName.equalsIgnoreCase(versionName)) {
                PrefsStore.setStringPref(context, "PREF_VERSION_NAME", versionName);
                versionChanged = true;
            }
        }

        return versionChanged;
    }

    /**
     * Unlike completeConfigurator, this leaves PREF_UPGRADE untouched.
     */
    public static void resetConfigurator(Context context) {
        PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_COMPLETE", false);
        PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_STARTED", false);
    }

    /**
     * Clearing PREF_UPGRADE leaves checkVersionChanged relying on the stored version name alone.
     */
    public static void completeConfigurator(Context context) {
        PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_COMPLETE", true);
        PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_STARTED", false);
        PrefsStore.setBooleanPref(context, "PREF_UPGRADE", false);
    }

    /**
     * Each shield is enabled only when its key is absent from the default shared preferences, so
     * any stored value, true or false, is kept.
     */
    public static void initShieldDefaults(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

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
        if (!prefs.contains("PREF_SHIELDS_SECURE_BROWSING")) {
            ProtectionIntentService.setSecureBrowsingEnabled(context, true);
        }

        LicenseType licenseType = LicenseManager.getLicenseType(context);
        // Other license types skip both audit defaults. The two key checks inside are independent
        // even though they share a line.
        if (licenseType == LicenseType.Paid || licenseType == LicenseType.Complete || licenseType == LicenseType.Trial) {
            if (!prefs.contains("PREF_SETTINGS_AUDIT_UNKSRC_ENABLED")) {
                ProtectionIntentService.setUnknownSourcesAuditEnabled(context, true);
            } if (!prefs.contains("PREF_SETTINGS_AUDIT_USBDBG_ENABLED")) {
                ProtectionIntentService.setUsbDebugAuditEnabled(context, true);
            }
        }
    }

    /**
     * Routes to the correct configurator screen on launch, or finishes
     * configuration when nothing is left to set up.
     */
    public static void routeOnLaunch(Activity activity) {
        // Preferences are read and activities started through the application context, which is
        // why each Intent below sets FLAG_ACTIVITY_NEW_TASK; the activity itself is finished after
        // each launch.
        Context context = activity.getApplicationContext();
        boolean configurationComplete = PrefsStore.getBooleanPrefOrDefault(
                context, "PREF_CONFIGURATOR_COMPLETE");

        // Completed setup only re-enables the master switch; shield defaults are not applied on
        // this path.
        if (configurationComplete) {
            ProtectionIntentService.setMasterSwitchEnabled(context, true);
        }
        else {
            if (LicenseManager.hasAccount(activity)) {
                // PortalScreenClickListener sets this flag on its click. While the flag is false,
                // routing depends on the started flag and the portal setup state.
                if (!PrefsStore.getBooleanPrefOrDefault(context, "PREF_SHIELDS_LOST_PHONE")) {
                    // configuration not complete; launch configuration at the correct step
                    if (!PrefsStore.getBooleanPrefOrDefault(context, "PREF_CONFIGURATOR_STARTED")) {
                        // configurator never started: mark configuration complete
                        ProtectionIntentService.setMasterSwitchEnabled(context, true);
                        // Returning here skips the master switch call at the end and
                        // initShieldDefaults.
                        SetupStateManager.completeConfigurator(context);
                        return;
                    }
                    else {
                        if (!PasswordManager.isPortalSetupComplete(context)) {
                            // restart configuration from the welcome screen
                            resetConfigurator(context);
                            LicenseManager.clearLicenseCache(context);

                            Intent intent = new Intent(context, ConfiguratorWelcomeScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            activity.finish();
                            return;
                        }
                        else {
                            // continue portal setup
                            Intent intent = new Intent(context, ConfiguratorPortalScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // No return here, unlike the restart branch, so the master switch and
                            // shield defaults below still run.
                            activity.finish();
                        }
                    }
                }
                else {
                    // has lost device protect enabled, but no admin item
                    if (!PrefsStore.getBooleanPrefOrDefault(activity, "PREV_LOST_DEVICE_PWD_PROTECT")
                            || !DeviceAdminUtils.isDeviceAdminActive(activity)
                            || !PrefsStore.getBooleanPrefOrDefault(context, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED")) {

                        // user is part way through lost and stolen setup
                        if (PrefsStore.getBooleanPrefOrDefault(context, "PREF_IN_APP_UPGRADE")) {
                            // An in-app upgrade treats the V2 admin step as done without showing
                            // the Ldp screen, and control falls through to enable the master
                            // switch.
                            PrefsStore.setBooleanPref(context, "PREF_DEVICE_ADMINISTRATOR_V2_CONFIGURED", true);
                        }
                        else {
                            Intent intent = new Intent(context, ConfiguratorLdpScreen.class);
                            // The upgrade extra is added only when the configurator was never
                            // started.
                            if (!PrefsStore.getBooleanPrefOrDefault(context, "PREF_CONFIGURATOR_STARTED")) {
                                intent.putExtra("upgrade", true);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            activity.finish();
                        }
                    }
                }

                // Runs on every account path that did not return early, including the ones that
                // launched a screen.
                ProtectionIntentService.setMasterSwitchEnabled(context, true);
            }
            else {
                // has no account
                ProtectionIntentService.setMasterSwitchEnabled(context, false);
                // Without an account, protection is switched off and setup starts from the welcome
                // screen.
                Intent intent = new Intent(context, ConfiguratorWelcomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                activity.finish();
            }

            // Runs for both account and no-account paths that did not return early.
            initShieldDefaults(context);
        }
    }
}
