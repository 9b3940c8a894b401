package com.obdator.security;

import android.content.Context;
import android.provider.Settings;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.ProtectionIntentService;

import java.util.Date;

/**
 * Static helpers that derive status and issue counts from prefs, shields and scan results. Every
 * call re-reads its sources.
 */
public class ColorTheme {

    /**
     * Returns the overall status of the app.
     * @return Red: non-PUA threats exist.
     * Green: otherwise.
     */
    public static AppTheme getOverallStatus(Context context) {
        // Yellow is never returned here. PUA-only findings still give Green.
        if (countNonPuaThreats(context) > 0) {
            return AppTheme.Red;
        }
        return AppTheme.Green;
    }

    /**
     * Sums flags and counts. For example, device admin disabled (1), 2 protection gaps and 1
     * device gap give 4.
     */
    public static int getTotalIssueCount(Context context) {
        int total = 0;

        total += isDeviceAdminDisabled(context) ? 1 : 0;
        total += isLockScreenMissing(context) ? 1 : 0;
        total += isEulaReaccepted(context) ? 1 : 0;
        total += getProtectionIssueCount(context);
        total += getDeviceIssueCount(context);

        return total;
    }

    public static int getProtectionIssueCount(Context context) {
        int total = 0;

        total += countProtectionGaps(context);
        total += countSecureBrowsingGap(context);

        return total;
    }

    public static int getDeviceIssueCount(Context context) {
        int total = 0;

        total += countDeviceGaps(context);
        total += countReservedGaps(context);

        return total;
    }

    /**
     * Returns the count of non-PUA threats.
     */
    public static int countNonPuaThreats(Context context) {
        int threats = 0;

        // count threats found in apps
        for (int i = 0; i < AppMatchStore.getCount(context); ++i) {
            if (!AppMatchStore.getAt(context, i).isPUA(context)) {
                threats = threats + 1;
            }
        }

        // count threats found in files
        for (int i = 0; i < MalwareFoundFileList.getCount(context); ++i) {
            if (!MalwareFoundFileList.getFileAt(context, i).isPUA(context)) {
                threats = threats + 1;
            }
        }

        return threats;
    }

    /**
     * Returns the count of PUA threats.
     */
    public static int countPuaThreats(Context context) {
        int threats = 0;

        // count threats found in apps
        for (int i = 0; i < AppMatchStore.getCount(context); ++i) {
            if (AppMatchStore.getAt(context, i).isPUA(context)) {
                threats = threats + 1;
            }
        }

        // count threats found in files
        for (int i = 0; i < MalwareFoundFileList.getCount(context); ++i) {
            if (MalwareFoundFileList.getFileAt(context, i).isPUA(context)) {
                threats = threats + 1;
            }
        }

        return threats;
    }

    /**
     * Returns the count of protection points where the user has not remedied gaps.
     */
    public static int countProtectionGaps(Context context) {
        // Each check adds at most 1. Five non-PUA threats count as one gap, not five.
        int misses = 0;

        // unremedied non-PUA threats exist
        if (ColorTheme.countNonPuaThreats(context) > 0) {
            misses++;
        }

        // unremedied PUA threats exist
        if (ColorTheme.countPuaThreats(context) > 0) {
            misses++;
        }

        // scan is overdue
        if (isScanOverdue(context)) {
            misses++;
        }

        // scanning is disabled
        if (isScanDisabled(context)) {
            misses++;
        }

        // install shield is disabled
        if (!ProtectionIntentService.isInstallEnabled(context)) {
            misses++;
        }

        // file system shield is disabled
        if (!ProtectionIntentService.isFileSystemEnabled(context)) {
            misses++;
        }

        // execution shield is disabled
        if (!ProtectionIntentService.isExecutionEnabled(context)) {
            misses++;
        }

        // dialer shield is disabled
        if (!ProtectionIntentService.isDialerEnabled(context)) {
            misses++;
        }

        // Risk needs the ENABLED pref off, while the fallbacks need it on, so each setting adds at
        // most 1.
        if (isUnknownSourcesRisk(context)) {
            misses++;
        }

        if (isUsbDebugRisk(context)) {
            misses++;
        }

        if (isUnknownSourcesFallback(context)) {
            misses++;
        }

        if (isUsbDebugFallback(context)) {
            misses++;
        }

        return misses;
    }

    /**
     * Returns a gap count of 1 if Secure Browsing is disabled, 0 otherwise.
     */
    public static int countSecureBrowsingGap(Context context) {
        return isSecureBrowsingDisabled(context) ? 1 : 0;
    }

    /**
     * Returns the count of device-specific points where the user has not remedied an issue.
     */
    public static int countDeviceGaps(Context context) {
        int misses = 0;

        // lost device protection is off
        if (isLostPhoneUnprotected(context)) {
            misses++;
        }

        // password protection is off or device admin is not active
        if (isPasswordProtectionLapsed(context)) {
            misses++;
        }

        return misses;
    }

    /**
     * Always returns 0.
     */
    public static int countReservedGaps(Context context) {
        return 0;
    }

    /**
     * Returns true if any non-PUA threat was found, false otherwise.
     */
    public static boolean hasThreats(Context context) {
        return (ColorTheme.countNonPuaThreats(context) > 0);
    }

    public static boolean isScanOverdue(Context context) {
        // The limit is twice the frequency in hours. For example, "24" gives 48 h, so a scan older
        // than 172,800,000 ms is overdue. A non-numeric value throws NumberFormatException.
        int scanAgeLimit = 2 * Integer.parseInt(PrefsStore.getStringPrefOrDefault(
                context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY"));
        long lastScanTime = PrefsStore.getLongPrefOrDefault(context, "last_scan");
        Date now = new Date();

        // The hour product is computed in int, so it is exact only while scanAgeLimit is at most
        // 596. A frequency of "0" or a last_scan of 0 is never overdue.
        return (scanAgeLimit != 0
                && lastScanTime != 0
                && lastScanTime < now.getTime() - (scanAgeLimit * 60 * 60 * 1000)
        );
    }

    public static boolean isScanDisabled(Context context) {
        return PrefsStore.getStringPrefOrDefault(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY").equals("0");
    }

    public static boolean isSecureBrowsingDisabled(Context context) {
        return !PrefsStore.getBooleanPrefOrDefault(context, "PREF_SHIELDS_SECURE_BROWSING");
    }

    /**
     * Counts only when not ignored, not hidden by the feature flag, and the lost-phone shield is
     * off.
     */
    public static boolean isLostPhoneUnprotected(Context context) {
        return isLostDeviceProtectionActive(context)
               // LDP feature hidden
               && !BuildOptions.getBoolean(context, "hideFeatureLDP")
               && !PrefsStore.getBooleanPrefOrDefault(context, "PREF_SHIELDS_LOST_PHONE");
    }

    /**
     * Lapsed when password protect applies and either its pref is off or device admin is inactive.
     */
    public static boolean isPasswordProtectionLapsed(Context context) {
        return isPasswordProtectActive(context)
               && (!PrefsStore.getBooleanPrefOrDefault(
                context, "PREV_LOST_DEVICE_PWD_PROTECT")
                   || !DeviceAdminUtils.isDeviceAdminActive(context));
    }

    // Whether we should warn about the "Unknown Sources" setting.
    public static boolean isUnknownSourcesRisk(Context context) {
        return AndroidVersions.supportsUnknownSourcesAudit()
               && isUnknownSourcesAudited(context)
               && !PrefsStore.getBooleanPrefOrDefault(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED");
    }

    // Whether we should warn about the "USB Debugging" setting.
    public static boolean isUsbDebugRisk(Context context) {
        return AndroidVersions.supportsUsbDebugAudit()
               && isUsbDebugAudited(context)
               && !PrefsStore.getBooleanPrefOrDefault(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED");
    }

    public static boolean isUnknownSourcesFallback(Context context) {
        return (!isUnknownSourcesRisk(context) && detectUnknownSourcesEnabled(context));
    }

    public static boolean isUsbDebugFallback(Context context) {
        return (!isUsbDebugRisk(context) && detectUsbDebugEnabled(context));
    }

    /**
     * Counts when admin is not ignored, the platform supports it, and the receiver-mirrored pref
     * is false.
     */
    public static boolean isDeviceAdminDisabled(Context context) {
        return isDeviceAdminActive(context)
               && !PrefsStore.getBooleanPrefOrDefault(context, "PREF_DEVICE_ADMINISTRATION_ENABLED");
    }

    public static boolean isLockScreenMissing(Context context) {
        return isLockScreenActive(context)
               && !DeviceAdminUtils.isSecureLockActive(context, null);
    }

    public static boolean isEulaReaccepted(Context context) {
        return PrefsStore.getBooleanPref(context, "eula.reaccepted", false);
    }

    // Returns true if the user is licensed and the pref (read with the given default) is not set.
    private static boolean isPrefMissingUnlessIgnored(Context context,
                                                      String pref,
                                                      boolean defaultValue) {
        return LicenseManager.isLicensed(context)
               && !PrefsStore.getBooleanPref(context, pref, defaultValue);
    }

    // Returns true if the user is licensed and the pref is not set.
    private static boolean isPrefMissingUnlessIgnored(Context c, String p) {
        return LicenseManager.isLicensed(c) && !PrefsStore
                .getBooleanPrefOrDefault(c, p);
    }

    // Returns true if the pref is not set.
    private static boolean isPrefUnset(Context context, String pref) {
        return !PrefsStore.getBooleanPrefOrDefault(context, pref);
    }

    private static boolean isUnknownSourcesAudited(Context context) {
        return isPrefMissingUnlessIgnored(context, "PREF_SETTINGS_AUDIT_UNKSRC_IGNORED",
                                          BuildOptions.getBoolean(context, "ignoreFeatureUnksrc"));
    }

    private static boolean isUsbDebugAudited(Context context) {
        return isPrefMissingUnlessIgnored(context, "PREF_SETTINGS_AUDIT_USBDBG_IGNORED",
                                          BuildOptions.getBoolean(context, "ignoreFeatureUsbdbg"));
    }

    private static boolean isLostDeviceProtectionActive(Context context) {
        return isPrefUnset(context, "PREF_LOST_DEVICE_IGNORED");
    }

    private static boolean isPasswordProtectActive(Context context) {
        return isPrefMissingUnlessIgnored(context, "PREF_LOST_DEVICE_PWD_PROTECT_IGNORED")
               && DeviceAdminUtils.isPlatformSupported();
    }

    private static boolean isDeviceAdminActive(Context context) {
        return isPrefUnset(context, "PREF_DEV_ADMIN_IGNORED") && DeviceAdminUtils.isPlatformSupported();
    }

    private static boolean isLockScreenActive(Context context) {
        return isPrefUnset(context, "PREF_LOCK_SCREEN_IGNORED")
               && DeviceAdminUtils.isPlatformSupported()
               && DeviceAdminUtils.isDeviceAdminActive(context);
    }

    // Sets the ignored flag to b.
    private static void setUnknownSourcesIgnored(Context context, boolean b) {
        // Unlicensed calls change nothing. Setting true also clears ENABLED, while setting false
        // leaves ENABLED as it was.
        if (!LicenseManager.isLicensed(context)) {
            return;
        }

        PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_IGNORED", b);

        // If user is setting the ignored flag, clear the pref value as well
        if (b) {
            PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", false);
        }
    }

    // Sets the ignored flag to b.
    private static void setUsbDebugIgnored(Context context, boolean b) {
        if (!LicenseManager.isLicensed(context)) {
            return;
        }

        PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_USBDBG_IGNORED", b);

        // If user is setting the ignored flag, clear the pref value as well
        if (b) {
            PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", false);
        }
    }

    // Sets the ignored flag to b.
    private static void setPasswordProtectIgnored(Context context, boolean b) {
        if (!LicenseManager.isLicensed(context)) {
            return;
        }

        PrefsStore.setBooleanPref(context, "PREF_LOST_DEVICE_PWD_PROTECT_IGNORED", b);

        // If ignored, turn password protection off
        if (b) {
            PrefsStore.setBooleanPref(context, "PREV_LOST_DEVICE_PWD_PROTECT", false);
        }
    }

    // Sets the ignored flag to b.
    private static void setLostDeviceIgnored(Context context, boolean b) {
        // Unlike the audit ignores, this has no license check.
        PrefsStore.setBooleanPref(context, "PREF_LOST_DEVICE_IGNORED", b);

        // If ignored, turn lost device protection off
        if (b) {
            PrefsStore.setBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false);
        }
    }

    // Sets the ignored flag to b.
    private static void setDeviceAdminIgnored(Context context, boolean b) {
        PrefsStore.setBooleanPref(context, "PREF_DEV_ADMIN_IGNORED", b);
    }

    // Sets the ignored flag to b.
    private static void setLockScreenIgnored(Context context, boolean b) {
        PrefsStore.setBooleanPref(context, "PREF_LOCK_SCREEN_IGNORED", b);
    }

    /**
     * Needs ENABLED on, the opposite of isUnknownSourcesRisk, and skips the platform-version
     * check.
     */
    public static boolean isUnknownSourcesRiskConfirmed(Context context) {
        return isUnknownSourcesAudited(context)
                && PrefsStore.getBooleanPrefOrDefault(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED");
    }

    public static boolean isUsbDebugRiskConfirmed(Context context) {
        return isUsbDebugAudited(context)
                && PrefsStore.getBooleanPrefOrDefault(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED");
    }

    public static void ignoreUnknownSources(Context context) {
        setUnknownSourcesIgnored(context, true);
    }

    public static void unignoreUnknownSources(Context context) {
        setUnknownSourcesIgnored(context, false);
    }

    public static void ignoreUsbDebug(Context context) {
        setUsbDebugIgnored(context, true);
    }

    public static void unignoreUsbDebug(Context context) {
        setUsbDebugIgnored(context, false);
    }

    public static void ignorePasswordProtect(Context context) {
        setPasswordProtectIgnored(context, true);
    }

    public static void ignoreLostDevice(Context context) {
        setLostDeviceIgnored(context, true);
    }

    public static void ignoreDeviceAdmin(Context context) {
        setDeviceAdminIgnored(context, true);
    }

    public static void ignoreLockScreen(Context context) {
        setLockScreenIgnored(context, true);
    }

    /**
     * The system setting is read only when audited on a supporting platform. A missing setting
     * counts as off.
     */
    public static boolean detectUnknownSourcesEnabled(Context context) {
        boolean ret = false;

        if (AndroidVersions.supportsUnknownSourcesAudit() && isUnknownSourcesAudited(context)) {
            try {
                ret = PrefsStore.getBooleanPrefOrDefault(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED") &&
                      (Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps") != 0);
            } catch (Settings.SettingNotFoundException e) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Same rule as detectUnknownSourcesEnabled, using "adb_enabled".
     */
    public static boolean detectUsbDebugEnabled(Context context) {
        boolean ret = false;

        if (AndroidVersions.supportsUsbDebugAudit() && isUsbDebugAudited(context)) {
            try {
                ret = PrefsStore.getBooleanPrefOrDefault(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED") &&
                      (Settings.Secure.getInt(context.getContentResolver(), "adb_enabled") != 0);
            } catch (Settings.SettingNotFoundException e) {
                ret = false;
            }
        }

        return ret;
    }
}
