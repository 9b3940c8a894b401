package com.obdator.engine.common;

import android.content.Context;

import com.obdator.engine.common.CloudObjects.EulaResponse;
import com.obdator.engine.common.CloudObjects.LookupResponse;
import com.obdator.engine.common.CloudObjects.ScannableApp;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckAuthFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;
import com.obdator.engine.common.strada.UberLicenseManager;

import java.util.Map;

// This class is responsible for providing access to the cloudLookup and LicenseManager objects as a singleton.
public abstract class CloudEngine {

    /**
     * Cloud object instance variable.
     */
    private static CloudEngine instance = null;

    /**
     * Creating object instance.
     *
     * @param context
     * @return Object of required class.
     */
    protected static final synchronized CloudEngine getInstance(Context context) {
        // Built lazily on first use and kept until storeDeviceId clears it.
        if (instance == null) {
            try {
                CloudEngine engine = new UberLicenseManager();
                // The device id is created and stored first if none is stored yet, so initialize
                // always receives one. The engine is shared only once initialized, so a scan on
                // another thread never finds it without its licence store.
                engine.initialize(context, CloudEngine.getDeviceId(context));
                instance = engine;
            } catch (Exception e) {
                String err = "Could not bind cloud communication module. " + e.getLocalizedMessage();
                Logger.logVerbose(err);
                // Checked and unchecked failures alike reach the caller as a RuntimeException
                // carrying the original message.
                throw new RuntimeException(err);
            }
        }
        return instance;
    }

    /**
     * To delete the object for GC.
     */
    static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Getting device ID & if blank, creating a new Device ID.
     *
     * @param context
     * @return Device ID.
     */
    protected static final String getDeviceId(Context context) {
        return RootDetector.loadDeviceId(context);
    }

    /**
     * To store Device Id, then deleting object for GC.
     *
     * @param context
     * @param deviceId
     */
    protected static final void storeDeviceId(Context context, String deviceId) {
        RootDetector.saveDeviceId(context, deviceId);
        // Clearing the instance makes the next call build a new engine initialized with the newly
        // stored id.
        resetInstance();
    }

    /**
     * Gets lookup response from server.
     *
     * @param context
     * @param urls
     * @param sample_submission
     * @param app_version
     * @return LookupResponse from server.
     */
    public static final LookupResponse lookupUrls(Context context, String[] urls, boolean sample_submission, String app_version) {
        // Like every static entry point here, this may build the engine first and can throw
        // RuntimeException.
        return CloudEngine.getInstance(context).lookupUrls(urls, sample_submission, app_version);
    }

    /**
     * Gets lookupapps response from server.
     *
     * @param context
     * @param paths
     * @param sample_submission
     * @return It gets lookupapps response from server.
     */
    public static final LookupResponse lookupApps(Context context, ScannableApp[] paths, boolean sample_submission) {
        return CloudEngine.getInstance(context).lookupApps(paths, sample_submission);
    }

    /**
     * Weather the URL is malicious.
     *
     * @param context
     * @param query
     * @return Weather the URL is malicious.
     */
    public static final boolean isUrlMalicious(Context context, String query) {
        // The result comes from the engine's checkKey implementation for the given query.
        return CloudEngine.getInstance(context).checkKey(query);
    }

    /**
     * Methods to get stored data.
     */
    public static Map getEntries(Context context) {
        return CloudEngine.getInstance(context).loadEntries();
    }

    /**
     * Called once, straight after construction, with the device id loaded or created in
     * getInstance.
     */
    abstract protected void initialize(Context context, String deviceId);

    abstract protected String getLicenseKey(boolean oneShot) throws WRLicenseManagerInvalidKeycode, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError;

    abstract protected boolean registerLicense(String licenseKey, int maxDevices, String usedDevices, long expDate) throws WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError;

    abstract protected boolean login(String email, String firstName, String lastName, boolean oneShot) throws WRLicenseManagerInvalidKeycode,
            WRLicenseManagerLoginFailed, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError;

    abstract protected LicenseBase getSettings();

    abstract protected boolean updateSetting(String name, String value, boolean oneShot) throws WRLicenseManagerInvalidKeycode,
            WRLicenseManagerLoginFailed, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError;

    abstract protected EulaResponse fetchEula(int licenseType) throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure,
            WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError;

    abstract protected void setDeviceKey(String deviceKey);

    abstract protected String getDeviceKey();

    abstract protected boolean checkKey(String query);

    abstract protected void setTestMode(boolean testMode);

    abstract protected void activate(String keycode, String firstName, String lastName, long licenseDays) throws WRLicenseManagerInvalidKeycode,
            WRLicenseManagerLicenseCheckAuthFailure, WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError;

    abstract protected Map loadEntries();

    abstract protected LookupResponse lookupUrls(String[] requests, boolean record_sample, String app_version);

    abstract protected LookupResponse lookupApps(ScannableApp[] apps, boolean record_sample);
}
