package com.obdator.engine.common;

import java.util.Date;
import java.util.EnumSet;

import org.json.JSONException;

/**
 * License state that EngineLicenseManager reads through CloudEngine.getSettings(). After
 * activation, isKeyValid decides success, and isKeyDisabled selects which exception is thrown on
 * failure.
 */
public abstract class LicenseBase {
    protected abstract int getVersion();

    protected abstract String getKeycode();

    protected abstract String getDeviceId();

    protected abstract String getUserId();

    protected abstract String getProductName();

    protected abstract void markTrial();

    protected abstract LicenseType2 getType();

    protected abstract Date getExpiryDate();

    protected abstract boolean isKeyValid();

    protected abstract boolean isKeyDisabled();

    protected abstract boolean isInactive();

    protected abstract String getLicenseName();

    protected abstract boolean isSdkAllowed();

    protected abstract long expiresIn(long currentTime);

    protected abstract void refresh();

    protected abstract void clearCache();

    protected abstract void reset();

    protected abstract void setLicenseKey(String key);

    protected abstract void setDeviceId(String deviceId);

    protected abstract void setActivated(boolean activated);

    protected abstract void setAttribute(String key, String value);

    protected abstract boolean isActivated();

    protected abstract void load() throws JSONException;

    protected abstract void store() throws JSONException;

    protected abstract void setFromJson(String jsonString, String optional) throws JSONException;

    protected abstract void save();

    protected abstract boolean allowsOptions(EnumSet options);
}
