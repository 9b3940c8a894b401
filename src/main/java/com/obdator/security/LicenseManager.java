/*
 * Decides whether the app is licensed, and what kind of license it holds, by running a back-end
 * keycode check, an optional Google Play license check, and local expiry rules over a lazily
 * created singleton that does the storage and network work. checkLicenseWithCredentials is the
 * main path: it may start the asynchronous Google check, checks the keycode with the back end,
 * updates the account, and only then waits for and acts on the Google result. getLicenseType turns
 * the stored type and expiration time into the final type; on every call it may also send expiry
 * notifications and turn protection settings off or back on. The Google check shares state with
 * its callback through static fields. Account helpers and the keycode file in the downloads folder
 * feed the keycode and credentials into these checks.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.StrictPolicy;
import com.obdator.engine.ProtectionIntentService;
import com.obdator.engine.common.CloudObjects;
import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.engine.common.LicenseType;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckAuthFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;
import com.obdator.security.complete.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * All members are static and reach the base-class state through getInstance, so callers never hold
 * an instance themselves.
 */
public final class LicenseManager extends LicenseManagerBase
{
    /**
     * Created on first use and then kept for the life of the process; only the context passed on
     * that first call is handed to the base class.
     */
    private static LicenseManager instance = null;

    /**
     * The lazy creation is not synchronized, so two threads calling this for the first time at
     * once can each build an instance.
     */
    static LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager(context);
        }

        return instance;
    }

    /**
     * isKnownPackage matches package names against this list exactly, with no prefix or case
     * folding.
     */
    private static final List allowedPackages = Arrays.asList(
            "com.obdator.security.free",
            "com.obdator.security.trial30",
            "com.obdator.security",
            "com.obdator.security.full",
            "com.obdator.security.full.thirdparty",
            "com.obdator.security.complete",
            "com.nec.android.necmobilesecurity.co",
            "com.nec.android.necmobilesecurity.co.trial30",
            "com.obdator.security.branded.nttmobilesecurity");

    private static final List storePackages = Arrays.asList(
            "com.obdator.security.free",
            "com.obdator.security.trial30",
            "com.obdator.security",
            "com.obdator.security.full",
            "com.obdator.security.full.thirdparty",
            "com.obdator.security.complete",
            "com.obdator.security.amazon",
            "com.obdator.security.pit");

    /**
     * Set when a Google check starts; checkGoogleLicense polls until it is null again, so whatever
     * ends the check must clear it.
     */
    static LicenseChecker licenseChecker = null;
    private static LicenseCheckHandler callback = null;
    /**
     * licensed, rejected and errorCode are read by checkGoogleLicense only after licenseChecker
     * has gone back to null.
     */
    static boolean licensed = false;
    static boolean rejected = false;
    static LicenseCheckerCallback.ApplicationErrorCode errorCode = null;

    private LicenseManager(Context context) {
        super(context);
    }

    /**
     * Prefers the key the instance holds, else the stored default from the keycode file or build
     * options, and may run the check a second time.
     */
    public static void verifyLicense(Context context)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError, ServiceException, NetworkException {
        String keycode = getInstance(context).getLicenseKey();
        if (keycode == null)
            keycode = getStoredKeycode(context);

        checkLicenseKey(context, keycode);

        // The second check runs only when the key used was the stored default, and it uses
        // whatever key the instance holds after the first check.
        if (keycode != null && keycode.equals(getStoredKeycode(context)))
            checkLicenseKey(context, getLicenseKey(context));
    }

    public static void checkLicenseKey(Context context, String licenseKey)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError, ServiceException, NetworkException {
        checkLicenseWithCredentials(context, licenseKey, null, null);
    }

    /**
     * Any exception from the back-end check or the account steps ends the method early, so the
     * Google result is never consumed on those paths.
     */
    public static void checkLicenseWithCredentials(Context context, String licenseKey, String user, String password)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError, ServiceException, NetworkException {
        // The Google check starts before the back-end work so that both run at the same time; its
        // result is read at the end of this method.
        if (BuildOptions.getBoolean(context, "useGoogleLicenseChecker")) {
            Logger.debug("Starting Google license check");
            callback = new LicenseCheckHandler();
            licenseChecker = new LicenseChecker(context, new StrictPolicy(), SignatureVerifier.decodePublicKey(SignatureVerifier.getPublicKeyString(context)));
            licenseChecker.checkAccess(callback);
        }

        /*
        Check to see if this is a new keycode
         */
        String clean_key;
        String oldKeycode = getLicenseKey(context);
        // Dashes are stripped before comparing, so "ABCD-EFGH" and "ABCDEFGH" count as the same
        // key; a null key becomes "".
        if (licenseKey == null)
            clean_key = "";
        else
            clean_key = licenseKey.replace("-", "");
        Logger.debug((licenseKey == null ? "<null>" : "<keycode>") + " " + (oldKeycode == null ? "<null>" : "<keycode>"));
        // A key counts as new only when a key is already held, a key was passed in, and the
        // stripped key differs from both the stored default and the current key.
        boolean isNewKeycode = oldKeycode != null && licenseKey != null && !clean_key.equals(getStoredKeycode(context)) && !clean_key.equals(oldKeycode);

        // The old account's password is checked before the back end sees the new key, so a bad
        // password throws and leaves the license untouched.
        if (isNewKeycode && hasAccount(context) && BuildOptions.getBoolean(context, "useWebrootPortal")) {
            // Verify that we have a good password for the old account
            if (!verifyAccount(context, getSecondaryName(context), getStoredPassword(context), true))
                throw new ServiceException("License key update on Uber failed due to invalid password");
        }

        // Worked out before the back-end check so that it compares against the key held
        // beforehand; a null argument gives "", so this is true whenever a non-empty key was held.
        boolean changedKeycode = !clean_key.equals(getLicenseKey(context));

        // Check the keycode with the back end
        Logger.debug("Starting License Check...");
        // Throws on failure, so the state check, the pass id and the account update below run only
        // after a successful check.
        getInstance(context).checkLicense(licenseKey, user, password);
        checkLicenseState(context);

        // The pass id is saved only when both a user and a password were passed in.
        if (user != null && password != null)
            PrefsStore.saveLastPassId(context, computePassId(user, password));

        Logger.debug("License Check successful");

        try {
            // The keycode is pushed to the password service only when a password is stored and the
            // key changed; a portal error here is logged and the check still succeeds.
            if (!getStoredPassword(context).equals("") && changedKeycode)
                PasswordManager.updateKeycode(context);
        } catch (PortalRequestException e) {
            Logger.warn("updateLicenseValues: " + e.getMessage());
        }

        // Update the account information
        if (hasAccount(context) && BuildOptions.getBoolean(context, "useWebrootPortal")) {
            // Holds the account update back by five seconds after a key change; an interrupt cuts
            // the wait short and is ignored.
            if (isNewKeycode) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }

            getInstance(context).updateAccount(isNewKeycode);
        }

        if (BuildOptions.getBoolean(context, "useGoogleLicenseChecker")) {
            Logger.debug("Processing Google license check response");
            checkGoogleLicense(context);
        }
    }

    private static void checkLicenseState(Context context)
            throws WRLicenseManagerUnexpectedError {
        // A Complete-type license is refused unless the build allows it, and in that case the done
        // broadcast is never sent.
        if (getInstance(context).getStoredLicenseType() == LicenseType.Complete && !BuildOptions.getBoolean(context, "allowActivationWithCompleteKeycodes"))
            throw new WRLicenseManagerUnexpectedError("WSAC keycode used in non-complete version of app");

        sendLicenseCheckDone(context);

        Date expires = getInstance(context).getExpirationDate();
        if (expires == null)
            Logger.debug("Expiration is set to null");
        else
            Logger.debug(String.format("Expiration is set to: %1$tD %1$tr", expires) + " days left: " + getDaysLeft(context));
    }

    /**
     * Broadcast with no extras, so receivers learn only that a check finished and must read the
     * state through this class.
     */
    private static void sendLicenseCheckDone(Context context) {
        Intent intent = new Intent("com.obdator.security.LicenseManager.ACTION_LICENSE_CHECK_DONE");
        context.sendBroadcast(intent);
    }

    /**
     * Free licenses always report 1; other types ask getLicenseType first, which can also trigger
     * its notification and shield side effects.
     */
    public static Integer getDaysLeft(Context context) {
        if (getLicenseType(context) == LicenseType.Free)
            return 1;
        return getInstance(context).getRemainingDays();
    }
    public static void flushLicense(Context context) {
        getInstance(context).flushLicense();
    }

    public static void reloadLicense(Context context) {
        getInstance(context).reloadLicense();
    }

    /**
     * True when a key is held that differs from the stored default; with no stored default, any
     * held key counts.
     */
    public static boolean hasNonDefaultKey(Context context) {
        String keycode = getLicenseKey(context);
        return keycode != null && !keycode.equals(getStoredKeycode(context));
    }

    /**
     * Without the portal option, holding any license key counts as having an account.
     */
    public static boolean hasAccount(Context context) {
        String name = getSecondaryName(context);
        return (name != null && !name.equals("")) || (!BuildOptions.getBoolean(context, "useWebrootPortal") && getLicenseKey(context) != null);
    }

    /*
    Saves the current protection settings and switches them off.
     */
    private static void saveShieldSettings(Context context) {
        // Saved as twelve '|'-separated fields in a fixed order (index 0 execution through 11
        // dialer, with 9 the scan frequency string); restoreShieldSettings reads them back by the
        // same indexes.
        PrefsStore.setStringPref(
                context,
                "PLES_SETTINGS",
                (PrefsStore.getBooleanPref(context, "PREF_SHIELDS_EXECUTION", true) ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPref(context, "PREF_SHIELDS_FILE_SYSTEM", true) ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPref(context, "PREF_SHIELDS_INSTALL", true) ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPref(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", true) ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", true) ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPrefOrDefault(context, "PREF_SHIELDS_LOST_PHONE") ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPref(context, "PREF_SHIELDS_SECURE_BROWSING", true) ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_ENABLED") ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS") ? "1" : "0") +
                        "|" + PrefsStore.getStringPrefOrDefault(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY") +
                        "|" + (PrefsStore.getBooleanPrefOrDefault(context, "PREV_LOST_DEVICE_PWD_PROTECT") ? "1" : "0") +
                        "|" + (PrefsStore.getBooleanPref(context, "PREF_SHIELDS_DIALER", true) ? "1" : "0")
        );

        // Once the snapshot is stored, every saved setting is turned off and the scan frequency is
        // set to "0".
        ProtectionIntentService.setDialerEnabled(context, false);
        ProtectionIntentService.setExecutionEnabled(context, false);
        ProtectionIntentService.setFileSystemEnabled(context, false);
        ProtectionIntentService.setInstallEnabled(context, false);
        PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", false);
        PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", false);
        PrefsStore.setBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false);
        ProtectionIntentService.setSecureBrowsingEnabled(context, false);
        PrefsStore.setBooleanPref(context, "PREF_CALL_BLOCKING_ENABLED", false);
        PrefsStore.setBooleanPref(context, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS", false);
        PrefsStore.setStringPref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", "0");
        PrefsStore.setBooleanPref(context, "PREV_LOST_DEVICE_PWD_PROTECT", false);
    }

    private static void restoreShieldSettings(Context context) {
        // An absent preference gives "", which splits to a single empty field, so every enabled[]
        // entry becomes true.
        String[] settings = PrefsStore.getStringPref(
                context,
                "PLES_SETTINGS",
                "").split("\\|");
        // Missing entries default to enabled
        boolean[] enabled = new boolean[12];
        for (int i = 0; i < enabled.length; i++) {
            // A field counts as on unless it is exactly "0", so a missing or garbled field turns
            // the shield back on.
            enabled[i] = settings.length <= i || !settings[i].equals("0");
        }

        // These four fields are on only when exactly "1", so with a short or empty snapshot they
        // stay off, unlike the fields in enabled[]; for "" the scan frequency is also "" and its
        // preference is removed.
        boolean enablePwdProtect = settings.length > 10 && settings[10].equals("1");
        String scanFrequency = settings.length > 9 ? settings[9] : "";
        boolean enableBlockMalSMSLinks = settings.length > 8 && settings[8].equals("1");
        boolean enableCallBlocking = settings.length > 7 && settings[7].equals("1");
        boolean enableLostPhone = settings.length > 5 && settings[5].equals("1");

        // The snapshot is removed before it is applied, so a later restore without a new save
        // finds nothing and falls back to the defaults.
        PrefsStore.removePref(context, "PLES_SETTINGS");

        // Restore the previous shield settings
        ProtectionIntentService.setDialerEnabled(context, enabled[11]);
        // The dialer comes from index 11 even though it is applied first.
        ProtectionIntentService.setExecutionEnabled(context, enabled[0]);
        ProtectionIntentService.setFileSystemEnabled(context, enabled[1]);
        ProtectionIntentService.setInstallEnabled(context, enabled[2]);
        PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", enabled[3]);
        PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", enabled[4]);
        PrefsStore.setBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", enableLostPhone);
        ProtectionIntentService.setSecureBrowsingEnabled(context, enabled[6]);
        PrefsStore.setBooleanPref(context, "PREF_CALL_BLOCKING_ENABLED", enableCallBlocking);
        PrefsStore.setBooleanPref(context, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS", enableBlockMalSMSLinks);
        if (scanFrequency.length() > 0)
            PrefsStore.setStringPref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", scanFrequency);
        else
            PrefsStore.removePref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY");
        PrefsStore.setBooleanPref(context, "PREV_LOST_DEVICE_PWD_PROTECT", enablePwdProtect);
    }

    /**
     * Acts only when the stored flag changes, so the snapshot is taken once when shutdown begins
     * and is not overwritten with all-off values by later calls.
     */
    private static void setExpiredShutdown(Context context, boolean expired) {
        boolean currently = PrefsStore.getBooleanPrefOrDefault(context, "PREF_LICENSE_EXPIRED_SHUTDOWN");

        if (expired != currently) {
            PrefsStore.setBooleanPref(context, "PREF_LICENSE_EXPIRED_SHUTDOWN", expired);
            if (expired)
                saveShieldSettings(context);
            else
                restoreShieldSettings(context);
        }
    }

    /**
     * Every call writes the cached type and may save or restore shields and send notifications, so
     * even plain queries such as isLicensed have side effects.
     */
    public static LicenseType getLicenseType(Context context) {
        LicenseType type = getInstance(context).getStoredLicenseType();

        // Do additional processing based on type
        if (type == LicenseType.Disabled) {
            Logger.error("License is in 'Disabled' state, will treat as 'ExpiredShutdown'");
            type = LicenseType.ExpiredShutdown;
        } else if (type == LicenseType.Paid || type == LicenseType.Complete || type == LicenseType.Trial) {
            // An expiration of 0, used when none is stored, is far in the past, so the type
            // becomes expired.
            long nowTimestamp = new Date().getTime();
            long expirationTimestamp = getInstance(context).getExpirationTime(0L);
            // Rounds up by adding 1 to whole days: 36 hours left is 129,600,000 ms, which divides
            // to 1, so daysLeft is 2.
            long daysLeft = ((expirationTimestamp - nowTimestamp) / (1000 * 60 * 60 * 24)) + 1;
            // While a forced trial is still active, any paid or complete type is shown as Trial
            // for the rest of this method.
            if (cancelForcedTrial(context, daysLeft))
                type = LicenseType.Trial;

            // Notifications are considered only for licenses still in date; an expired one is
            // reported as ExpiredShutdown or Expired depending on a build option.
            if (expirationTimestamp > nowTimestamp) {
                notifyExpiration(context, expirationTimestamp, type);
            } else {
                if (BuildOptions.getBoolean(context, "shutdownOnExpiration"))
                    type = LicenseType.ExpiredShutdown;
                else
                    type = LicenseType.Expired;
            }
        }

        setLicenseType(type);

        // Runs on every call, so moving out of ExpiredShutdown restores the saved shield settings
        // straight away.
        if (type == LicenseType.ExpiredShutdown) {
            setExpiredShutdown(context, true);
        } else {
            setExpiredShutdown(context, false);
        }

        return type;
    }

    /**
     * A key is managed when characters 4 to 7 match one of the listed groups, ignoring case, or
     * when the instance reports a managed license.
     */
    public static boolean isManagedKey(Context context) {
        boolean managed;
        try {
            // A null key or one shorter than eight characters throws here, and the method then
            // returns false without asking the instance.
            String numbers = getLicenseKey(context).substring(4, 8);
            managed = numbers.equalsIgnoreCase("YDMR") || numbers.equalsIgnoreCase("PNCL") || numbers.equalsIgnoreCase("NBMT")
                    || numbers.equalsIgnoreCase("NBSI") || numbers.equalsIgnoreCase("NSMT") || numbers.equalsIgnoreCase("NSSI")
                    || numbers.equalsIgnoreCase("NDSI") || numbers.equalsIgnoreCase("NDMT");
        } catch (Exception e) {
            return false;
        }

        return managed || getInstance(context).isManagedLicense();
    }

    /**
     * The last type resolved by getLicenseType; only setLicenseType writes it.
     */
    private static LicenseType licenseType = LicenseType.Free;

    private static void setLicenseType(LicenseType newType) {
        if (licenseType != newType) {
            licenseType = newType;

            Logger.debug("License type - final: " + newType.toString());
        }
    }

    /**
     * Managed keys get no expiry notices at all.
     */
    private static void notifyExpiration(Context context, long licenseExpirationTimestamp, LicenseType type) {
        if (!isManagedKey(context)) {
            long nowTimestamp = new Date().getTime();
            boolean isTrial = type == LicenseType.Trial;
            // Notices go out only within 30 days of expiry; outside that window the last-sent
            // period is cleared, so a renewal that later nears expiry starts the notices again.
            if (licenseExpirationTimestamp >= nowTimestamp && licenseExpirationTimestamp <= nowTimestamp + (1000L * 60 * 60 * 24 * 30)) {
                // The periods are tried from shortest to longest and the first notice sent stops
                // the chain; the 30-day notice is only for non-trial licenses.
                if (!sendExpirationNotice(context, nowTimestamp, licenseExpirationTimestamp, 1, isTrial) &&
                        !sendExpirationNotice(context, nowTimestamp, licenseExpirationTimestamp, 2, isTrial) &&
                        !sendExpirationNotice(context, nowTimestamp, licenseExpirationTimestamp, 3, isTrial) &&
                        !sendExpirationNotice(context, nowTimestamp, licenseExpirationTimestamp, 7, isTrial) &&
                        !sendExpirationNotice(context, nowTimestamp, licenseExpirationTimestamp, 14, isTrial) &&
                        !isTrial) {
                    sendExpirationNotice(context, nowTimestamp, licenseExpirationTimestamp, 30, false);
                }
            } else {
                PrefsStore.removePref(context, "PREF_LAST_LICENSE_EXPIRATION_NOTIFICATION_PERIOD");
            }
        }
    }

    /**
     * Sends only when expiry falls inside the period and the period is shorter than the last one
     * sent, which defaults to 31. With 10 days left, 14 fires and is stored; at 9 days nothing
     * fires; at 6 days 7 fires.
     */
    private static boolean sendExpirationNotice(Context context, long nowTimestamp, long licenseExpirationTimestamp, long noticePeriodInDays, boolean isTrial) {
        boolean previouslySent = false;
        long lastNotificationPeriod = PrefsStore.getLongPref(context, "PREF_LAST_LICENSE_EXPIRATION_NOTIFICATION_PERIOD", 31L);
        if (licenseExpirationTimestamp < nowTimestamp + (1000 * 60 * 60 * 24 * noticePeriodInDays) &&
                lastNotificationPeriod > noticePeriodInDays) {
            // The period is saved before the notification is built, because getDaysLeft calls back
            // into getLicenseType and this method; the stored period makes that nested call send
            // nothing.
            PrefsStore.setLongPref(context, "PREF_LAST_LICENSE_EXPIRATION_NOTIFICATION_PERIOD", noticePeriodInDays);
            Logger.info((isTrial ? "Trial" : "Product") + " license is about to expire within " + noticePeriodInDays + " days. Sending one time notification to tray...");
            int titleId, messageId;
            if (isTrial) {
                titleId = R.string.trial_expiration_notification_title;
                messageId = R.string.trial_expiration_notification_message;
            } else {
                titleId = R.string.paid_expiration_notification_title;
                messageId = R.string.paid_expiration_notification_message;
            }
            NotificationHelper.showNotification(
                    context,
                    R.drawable.icon_info,
                    context.getString(titleId),
                    context.getString(messageId, getDaysLeft(context)),
                    new Intent(context, MainActivity.class));
            previouslySent = true;
        }
        return previouslySent;
    }

    /**
     * Clears the key, the cached license, the device id and the setup state, and points the portal
     * host back at a fixed name.
     */
    public static void resetLicense(Context context) {
        setLicenseKey(context, null);
        PasswordManager.setMobilePortalHost(context, "mobile.portal.example");
        clearLicenseCache(context);
        PrefsStore.removePref(context, "PREF_LICENSE_DEVICE_ID");
        SetupStateManager.resetConfigurator(context);
        Logger.debug("License info reset");
    }

    public static void clearLicenseCache(Context context) {
        getInstance(context).clearLicenseCache();
    }

    // Confirm by checking the key code against the pass id
    public static final boolean verifyKeyCode(Context context, String keyCode) {
        // True only when both a password and a user name are stored and the pass id of the user
        // name and keyCode equals the stored password.
        String password = getStoredPassword(context);
        String username = getSecondaryName(context);
        return password != null && username != null && computePassId(username, keyCode).equals(password);
    }

    public static int fetchEulaCode(Context context, int eulaVersionOrdinal) {
        // 999 is returned when the EULA request throws a license manager exception; otherwise the
        // response's own code is returned.
        int ErrorCode = 999;
        try {
            CloudObjects.EulaResponse response = getInstance(context).getEula(eulaVersionOrdinal);
            if (response.errorCode == 0) setErrorMessage(response.errorMessage);
            ErrorCode = response.errorCode;
        } catch (WRLicenseManagerException e) {
        }
        return ErrorCode;
    }

    /**
     * Starts as "" and setErrorMessage ignores null, so getErrorMessage never returns null.
     */
    private static String errorMessage = "";

    public static void setErrorMessage(String errorMsg) {
        if (errorMsg != null)
            errorMessage = errorMsg;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static boolean sendOrderNotification(Context context, String trxCode, int trxStatus, String productID, long expirationInDays)
            throws WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
        Logger.debug("Starting order notification");
        if (trxStatus == 1 && "managed.paid.1.year.renewal".equalsIgnoreCase(productID))
            trxStatus = 1;
        // The pending-order flag is cleared only on success, so a failed notification leaves it
        // set.
        boolean result = getInstance(context).notifyOrder(trxCode, trxStatus, productID, expirationInDays);
        if (result) {
            Logger.debug("Order notification successful");
            PrefsStore.setBooleanPref(context, "PREF_ORDER_NOTIFICATION_PENDING", false);
        } else
            Logger.debug("Order notification failure");

        return result;
    }

    /**
     * Creates a fresh random UUID each call and hands it to the instance.
     */
    public static void regenerateDeviceId(Context context) {
        String newId = UUID.randomUUID().toString();
        LicenseManager.setDeviceId(context, newId);
    }

    /**
     * Returns true, which keeps the type as Trial, while the forced-trial option is on, it has not
     * been cancelled and 31 days or fewer are left. A value over 31, such as 365, cancels it for
     * good and returns false.
     */
    private static boolean cancelForcedTrial(Context context, long daysLeft) {
        if (BuildOptions.getBoolean(context, "forceTrialVersion") && !getInstance(context).isForcedTrialCancelled()) {
            if (daysLeft > 31) {
                Logger.info("Cancelling FORCE TRIAL -- daysleft exceeds trial period.");
                getInstance(context).setForcedTrialCancelled(true);
            } else
                return true;
        }
        return false;
    }

    /**
     * Reads one byte at a time to end of stream and returns null if an IOException occurs.
     */
    private static byte[] readStream(InputStream inputStream, boolean blockAlign) {
        byte[] result = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int b = inputStream.read();
            while (b > -1) {
                outputStream.write(b);
                b = inputStream.read();
            }
            outputStream.flush();
            result = outputStream.toByteArray();
            outputStream.close();
            // With blockAlign, the data is cut down to a multiple of 16 bytes: 37 bytes become 32,
            // and fewer than 16 become an empty array.
            if (blockAlign && result.length != result.length - (result.length % 16)) {
                byte[] alignedResult = new byte[result.length - (result.length % 16)];
                for (int k = 0; k < result.length - (result.length % 16); k++) {
                    alignedResult[k] = result[k];
                }
                result = alignedResult;
            }
        } catch (IOException e) {
            Logger.error("IOException performing server call", e);
        }

        return result;
    }

    /**
     * Sleeps in 500 ms steps until licenseChecker is null, with no time limit; an interrupt is
     * reported as a NetworkException.
     */
    private static void checkGoogleLicense(Context context)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError, ServiceException, NetworkException {
        // Wait a little for the Market to get a reply
        while (licenseChecker != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new NetworkException("Android Market is not responding");
            }
        }

        boolean denied = false;
        // Since && binds tighter than ||, this is denied when there is no reply either way, or
        // when a rejection came with NOT_MARKET_MANAGED.
        if (!licensed && !rejected || rejected && errorCode == LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED) {
            denied = true;
            // A denied paid or complete license is checked again with a fixed fallback key before
            // the method throws.
            if (getLicenseType(context) == LicenseType.Paid || getLicenseType(context) == LicenseType.Complete) {
                String licenseKey = "XXXXXXXXXXXXXXXXXXXX";
                getInstance(context).setFallbackKeycode(licenseKey);
                checkLicenseKey(context, licenseKey);
            }
        } else if (licensed && !rejected && (getLicenseType(context) == LicenseType.Free || getLicenseType(context) == LicenseType.Trial)) {
            // A Google-licensed app that still shows Free or Trial drops its keycode and verifies
            // again, which starts the full check once more.
            getInstance(context).resetKeycode();
            verifyLicense(context);
        }
        // Throw the thing out if we have an issue
        if (denied) {
            // Every denied case ends here, including the ones that rechecked with the fallback
            // key.
            throw new NetworkException("Paid version is not properly licensed to this user via the Android Market");
        }
    }

    /**
     * Each of these three queries goes through getLicenseType, so it carries the same side
     * effects.
     */
    public static boolean isLicensed(Context context) {
        LicenseType ltype = getLicenseType(context);
        return (ltype == LicenseType.Paid || ltype == LicenseType.Complete || ltype == LicenseType.Trial);
    }

    public static boolean isExpired(Context context) {
        LicenseType ltype = getLicenseType(context);
        return (ltype == LicenseType.Expired || ltype == LicenseType.ExpiredShutdown);
    }

    public static boolean isExpiredShutdown(Context context) {
        LicenseType ltype = getLicenseType(context);
        return (ltype == LicenseType.ExpiredShutdown);
    }

    /**
     * The forced-trial build option also counts as branded, whatever the package name.
     */
    public static boolean isBrandedBuild(Context context) {
        return isCompletePackage(context) || isNecPackage(context) || isFullPackage(context) || isNttPackage(context) || BuildOptions.getBoolean(context, "forceTrialVersion");
    }

    private static boolean isFullPackage(Context context) {
        return context.getPackageName().toLowerCase().equals("com.obdator.security.full") ||
                context.getPackageName().toLowerCase().equals("com.obdator.security.full.thirdparty") ||
                context.getPackageName().toLowerCase().equals("com.obdator.security.amazon");
    }

    public static boolean isCompletePackage(Context context) {
        return context.getPackageName().toLowerCase().equals("com.obdator.security.complete");
    }

    /**
     * Uses a prefix match, so package names that extend this one, such as the trial30 variant,
     * also count.
     */
    public static boolean isNecPackage(Context context) {
        return context.getPackageName().toLowerCase().startsWith("com.nec.android.necmobilesecurity.co");
    }

    public static boolean isNttPackage(Context context) {
        return context.getPackageName().toLowerCase().startsWith("com.obdator.security.branded.nttmobilesecurity");
    }

    static boolean isKnownPackage(String packageName) {
        return packageName != null && allowedPackages.indexOf(packageName) >= 0;
    }

    /**
     * Always returns a path ending in a separator.
     */
    public static String getDownloadDirectory() {
        String downloadDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        // A path of one character or none, such as "/", is treated as unusable; the fallback is
        // the storage root plus "Download" if that folder exists, else "download".
        if (downloadDir.length() <= 1)
            downloadDir = null;

        if (downloadDir == null) {
            downloadDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!downloadDir.endsWith(File.separator))
                downloadDir += File.separator;

            if (new File(downloadDir + "Download").exists())
                downloadDir += "Download" + File.separator;
            else
                downloadDir += "download" + File.separator;
        } else if (!downloadDir.endsWith(File.separator))
            downloadDir += File.separator;

        return downloadDir;
    }

    public static String readKeycodeFile() {
        String licXmlKeycode = "";
        // The file name is the one saveKeycodeFile writes.
        File wrLicFile = new File(getDownloadDirectory() + "wrkeycode");

        if(wrLicFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(wrLicFile);
                byte[] keycodeBytes = readStream(inputStream, false);
                licXmlKeycode = keycodeBytes == null ? "" : new String(keycodeBytes);
                licXmlKeycode = licXmlKeycode.replace("-","");
                licXmlKeycode = licXmlKeycode.replace(" ","");
                // Only exactly 20 characters are accepted once dashes and spaces are removed, so a
                // 24-character key with four dashes passes; anything else gives "".
                if (licXmlKeycode.length()==20) {
                    Logger.debug("Keycode file found");
                } else {
                    licXmlKeycode = "";
                }
            } catch (FileNotFoundException fileNotFoundException) {
            }
        }
        return licXmlKeycode;
    }

    static void saveKeycodeFile(Context context) {
        String keycode = getLicenseKey(context);
        // Builds the path from the public downloads folder directly and overwrites the file with
        // the current key.
        File sdcardFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "wrkeycode");
        FileWriter sdcardWriter = null;

        try {
            sdcardWriter = new FileWriter(sdcardFile, false);
            sdcardWriter.write(keycode);
            sdcardWriter.flush();
        } catch (IOException e) {
            Logger.warn("Failed to save keycode " + e.getLocalizedMessage());
        } finally {
            if (sdcardWriter != null) {
                try {
                    sdcardWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The keycode file wins over the "keycode" build option; an empty result from both becomes
     * null.
     */
    private static String getStoredKeycode(Context context) {
        String storedKey = readKeycodeFile();
        if (storedKey.equals(""))
            storedKey = BuildOptions.getString(context, "keycode");

        if (storedKey.equals(""))
            storedKey = null;

        return storedKey;
    }

    /**
     * Synchronized on the class, so it does not run at the same time as verifyAccount.
     */
    public static synchronized boolean createAccount(Context context, String username, String accountCode, boolean availNewsletter)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLoginFailed, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
        String phoneNumber = AccountProvider.getDeviceNumber(context);
        // The device number gets a '+' and is normalized; if normalizing gives "", the raw number
        // without the '+' is used.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            phoneNumber = "+" + phoneNumber;
            phoneNumber = AccountProvider.normalizeNumber(context, phoneNumber);
            if (phoneNumber.equals(""))
                phoneNumber = AccountProvider.getDeviceNumber(context);
        }

        Logger.debug("Starting account create");
        boolean result = getInstance(context).createAccount(username, accountCode, phoneNumber, availNewsletter);
        Logger.debug("Create account success");

        // On success the account code, not a computed pass id, is saved as the last pass id.
        if (result) {
            try {
                saveCredentials(context, username, accountCode);
            } catch (JSONException e) {
                Logger.error("Exception saving user name and password", e);
            }
            PrefsStore.saveLastPassId(context, accountCode);
        }

        return result;
    }

    /**
     * Runs with checkOnly set, so nothing is saved.
     */
    public static boolean checkAccount(Context context, String accountId, String accountCode) {
        return verifyAccount(context, accountId, accountCode, true);
    }

    /**
     * verifyAccount already saves the credentials and pass id in this mode; the instance's
     * saveAccount is called on top of that.
     */
    public static boolean verifyAndSaveAccount(Context context, String accountId, String accountCode) {
        if (verifyAccount(context, accountId, accountCode, false)) {
            getInstance(context).saveAccount(accountId, accountCode);
            return true;
        }
        return false;
    }

    /**
     * Credentials and the pass id are saved only when verification succeeds and checkOnly is
     * false; a JSON error while saving is logged and the result stays true.
     */
    private static synchronized boolean verifyAccount(Context context, String username, String accountCode, boolean checkOnly) {
        Logger.debug("Starting account verify");
        boolean result = getInstance(context).verifyAccount(username, accountCode, checkOnly);
        if (result) {
            Logger.debug("Account verification successful");
            if (!checkOnly) {
                try {
                    saveCredentials(context, username, accountCode);
                } catch (JSONException e) {
                    Logger.error("Exception saving user name and password", e);
                }
                PrefsStore.saveLastPassId(context, accountCode);
            }
        }
        return result;
    }

    /**
     * The instance's name wins; otherwise the stored preference is used, and "" becomes null.
     */
    public static final String getSecondaryName(Context context) {
        String name = getInstance(context).getSecondaryName();
        if (name == null) {
            name = PrefsStore.getStringPref(context, "PREF_SECONDARY_NAME", "");
            if (name.length() < 1)
                name = null;
        }
        return name;
    }

    /**
     * The keycode lookup server (GetUserKeycode); null when none is set, so the built-in one is used.
     */
    public static String getPortalServerUrl(Context context) {
        return PrefsStore.getStringPref(context, "PREF_PORTAL_SERVER_URL", null);
    }

    /**
     * The Complete edition is its own store listing, whose purchases are signed with the other key.
     */
    public static boolean usesAlternateBillingKey(Context context) {
        return isCompletePackage(context);
    }

    public static void setSecondaryName(Context context, String value) {
        PrefsStore.setStringPref(context, "PREF_SECONDARY_NAME", value);
    }

    /**
     * Null or empty is always false; without mixed, only the length of 6 to 30 counts.
     */
    public static boolean isValidPassword(String password, boolean mixed) {
        if (!TextUtils.isEmpty(password)) {
            if (!mixed)
                return (password.length() >= 6 && password.length() <= 30);

            //Verify the password meets the requirements;
            //Must contain at least 6 letters, at least 3 digits, and be at most 30 total characters
            //Must not contain the word 'password', '<', '>'.
            if (
                    password.length() <= 30 &&
                            password.replaceAll("\\P{L}+", "").length() >= 6 &&
                            password.replaceAll("[^\\d]", "").length() >= 3 &&
                            !password.contains("password") &&
                            !password.contains("<") &&
                            !password.contains(">")) {
                // Letters are Unicode letters (\P{L} removes everything else) and the "password"
                // test is case-sensitive: "abcdef123" passes, while "abc123" fails with three
                // letters.
                return true;
            }
        }
        return false;
    }

    /**
     * The remaining methods pass straight through to the singleton, so all their state lives in
     * the base class.
     */
    public static final String getAccountName(Context context) {
        return getInstance(context).getAccountName();
    }

    public static final void setDeviceId(Context context, String value) {
        getInstance(context).setDeviceId(value);
    }

    public static final String getAccountCode(Context context) {
        return getInstance(context).getAccountCode();
    }

    public static final String getLicenseServerHost(Context context) {
        return getInstance(context).getLicenseServerHost();
    }

    public static final void setLicenseServerHost(Context context, String host) {
        getInstance(context).setLicenseServerHost(host);
    }

    public static final void setLicenseKey(Context context, String licenseKey) {
        getInstance(context).setLicenseKey(licenseKey);
    }

    public static final String getLicenseKey(Context context) {
        return getInstance(context).getLicenseKey();
    }

    public static final String getStoredPassword(Context context) {
        return getInstance(context).getStoredPassword();
    }

    public static final void setAccountEmail(Context context, String value) {
        getInstance(context).setAccountEmail(value);
    }

    public static final String getAccountId(Context context) {
        return getInstance(context).getAccountId();
    }

    public static final String getAccountToken(Context context) {
        return getInstance(context).getAccountToken();
    }

    public static final void clearAccountData(Context context) {
        getInstance(context).clearAccountData();
    }

    public static final void saveCredentials(Context context, String accountId, String accountCode) throws JSONException {
        getInstance(context).saveCredentials(accountId, accountCode);
    }

    public static void syncAccount(Context context) throws JSONException {
        getInstance(context).syncAccount();
    }

    public static final void refreshAccount(Context context) throws JSONException {
        getInstance(context).refreshAccount();
    }
}
