package com.obdator.engine.common;

import android.content.Context;

import com.obdator.engine.common.CloudObjects.EulaResponse;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckAuthFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;

import java.util.Date;

import org.json.JSONException;

/**
 * The app's front to the licence client: server calls go to the CloudEngine, the stored licence
 * and account are read from and written to its settings (LicenseBase).
 */
public abstract class LicenseManagerBase {

    private final Context context;

    protected LicenseManagerBase(Context context) {
        this.context = context.getApplicationContext();
    }

    private CloudEngine getCloud() {
        return CloudEngine.getInstance(context);
    }

    private LicenseBase getSettings() {
        return getCloud().getSettings();
    }

    /** Password id of an account, as stored by saveCredentials. */
    public static String computePassId(String user, String password) {
        return HashUtil.hashTwice(user, password);
    }

    // licence

    /**
     * Checks the keycode with the licence server now and stores its answer.
     */
    public void checkLicense(String licenseKey, String user, String password) throws WRLicenseManagerInvalidKeycode,
            WRLicenseManagerLicenseCheckAuthFailure, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
        getCloud().activate(licenseKey, user, password, 0L);
    }

    /** Asks the server for the renewal address of the stored keycode. */
    public String refreshLicense(boolean force) throws WRLicenseManagerInvalidKeycode, WRLicenseManagerNetworkError,
            WRLicenseManagerUnexpectedError {
        return getCloud().getLicenseKey(force);
    }

    public String getLicenseKey() {
        return getSettings().getKeycode();
    }

    public void setLicenseKey(String licenseKey) {
        getSettings().setKeycode(licenseKey);
    }

    /** Uses the given keycode, keeping the current one for resetKeycode. */
    public void setFallbackKeycode(String licenseKey) {
        getSettings().setKeycode(licenseKey);
    }

    /** Returns to the keycode in use before setFallbackKeycode. */
    public void resetKeycode() {
        getSettings().restoreKeycode();
    }

    public LicenseType getStoredLicenseType() {
        return getSettings().getLicenseType();
    }

    public Date getExpirationDate() {
        return getSettings().getExpirationDate();
    }

    public long getExpirationTime(long defaultValue) {
        return getSettings().getExpiration(defaultValue);
    }

    public Integer getRemainingDays() {
        return Integer.valueOf(getSettings().getDaysLeft());
    }

    public boolean isManagedLicense() {
        return getSettings().isConfHideDays();
    }

    public boolean isForcedTrialCancelled() {
        return getSettings().isForceTrialFlagCancelled();
    }

    public void setForcedTrialCancelled(boolean cancelled) {
        getSettings().setForceTrialFlagCancelled(cancelled);
    }

    /** Treats the licence as paid for a year while a purchase is being confirmed. */
    public void flushLicense() {
        getSettings().markPaidLocally();
    }

    /** Drops a locally marked purchase: back to the stored licence, else Free. */
    public void reloadLicense() {
        getSettings().revertToFree();
    }

    public void clearLicenseCache() {
        getSettings().resetLicenseInfo();
    }

    /** The licence server host the client talks to (null for its built-in host). */
    public String getLicenseServerHost() {
        return getCloud().getDeviceKey();
    }

    public void setLicenseServerHost(String host) {
        getCloud().setDeviceKey(host);
    }

    public EulaResponse getEula(int eulaVersion) throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure,
            WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
        return getCloud().fetchEula(eulaVersion);
    }

    public boolean notifyOrder(String orderId, int orderType, String productId, long purchaseTime)
            throws WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
        return getCloud().registerLicense(orderId, orderType, productId, purchaseTime);
    }

    // account

    public boolean createAccount(String user, String accountCode, String phone, boolean newsletter)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLoginFailed, WRLicenseManagerNetworkError,
            WRLicenseManagerUnexpectedError {
        return getCloud().login(user, accountCode, phone, newsletter);
    }

    public boolean verifyAccount(String user, String accountCode, boolean checkOnly) {
        return getCloud().updateSetting(user, accountCode, checkOnly);
    }

    /** Sends pending account changes to the portal. */
    public void updateAccount(boolean keycodeChanged) {
        getCloud().setTestMode(keycodeChanged);
    }

    public void saveCredentials(String user, String accountCode) throws JSONException {
        getSettings().setAccountCredentials(user, accountCode);
    }

    /** Stores the sync credentials of the account (read back by getAccountId/getAccountToken). */
    public void saveAccount(String user, String accountCode) {
        getSettings().setSyncCredentials(user, accountCode);
    }

    /** Writes the stored account credentials again. */
    public void syncAccount() throws JSONException {
        getSettings().rewriteCredentials();
    }

    /** Forgets the account credentials, as when the portal refused the account. */
    public void refreshAccount() throws JSONException {
        getSettings().clearAccount();
    }

    /** Forgets the sync credentials. */
    public void clearAccountData() {
        getSettings().clearVogueCredentials();
    }

    /** The account's e-mail. */
    public String getSecondaryName() {
        return getSettings().getAccountUserName();
    }

    public void setAccountEmail(String email) {
        PreferenceStore.putString(context, "PREF_SECONDARY_NAME", email);
    }

    public String getStoredPassword() {
        return getSettings().getAccountPasswordHash();
    }

    public String getAccountCode() {
        return getSettings().getAccountEncKey();
    }

    public String getAccountId() {
        return getSettings().getVoguePasswordHash();
    }

    public String getAccountToken() {
        return getSettings().getVoguePasswordEnc();
    }

    /** The unique id this device reports to the servers. */
    public String getAccountName() {
        return CloudEngine.getDeviceId(context);
    }

    public void setDeviceId(String deviceId) {
        CloudEngine.storeDeviceId(context, deviceId);
    }
}
