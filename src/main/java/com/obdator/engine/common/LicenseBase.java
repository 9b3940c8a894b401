/*
 * Abstract license record exposing key, account, expiry, trial and credential accessors. The shown
 * engine code calls only four of them: isKeycodeChanged, isDisabled, hasFeatures and hasSdkModule.
 */
package com.obdator.engine.common;

import java.util.Date;
import java.util.EnumSet;

import org.json.JSONException;

/**
 * License state that CommonEngine reads through CloudEngine.getSettings(). After
 * activation, isKeycodeChanged decides success, and isDisabled selects which exception is thrown
 * on failure.
 */
public abstract class LicenseBase {
    protected abstract String getKeycode();

    protected abstract String getAccountUserName();

    protected abstract LicenseType getLicenseType();

    protected abstract Date getExpirationDate();

    /**
     * Also lets checkLicense return early when it is true, without any exception.
     */
    protected abstract boolean isKeycodeChanged();

    protected abstract boolean isDisabled();

    /**
     * Consulted only when the engine runs in Sdk mode.
     */
    protected abstract boolean hasSdkModule();

    protected abstract long getExpiration(long defaultValue);

    protected abstract int getDaysLeft();

    protected abstract void resetLicenseInfo();

    protected abstract void setKeycode(String keyCode);

    protected abstract void restoreKeycode();

    protected abstract void markPaidLocally();

    protected abstract void revertToFree();

    protected abstract boolean isConfHideDays();

    protected abstract String getAccountPasswordHash();

    protected abstract String getAccountEncKey();

    protected abstract String getVoguePasswordHash();

    protected abstract String getVoguePasswordEnc();

    protected abstract void setAccountPasswordHash(String accountPasswordHash);

    protected abstract void clearVogueCredentials();

    protected abstract void setAccountCredentials(String username, String password) throws JSONException;

    protected abstract void rewriteCredentials() throws JSONException;

    protected abstract void clearAccount() throws JSONException;

    protected abstract boolean isForceTrialFlagCancelled();

    protected abstract void setForceTrialFlagCancelled(boolean flag);

    protected abstract void setSyncCredentials(String userName, String password);

    /**
     * activate passes the requested set, or DEFAULT_OPTIONS when the request is null, and fails if
     * this returns false.
     */
    protected abstract boolean hasFeatures(EnumSet options);
}
