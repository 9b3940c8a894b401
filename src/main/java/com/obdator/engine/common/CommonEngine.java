/*
 * Gates the scanning API behind a license check, keeping one shared engine in the static instance
 * field. initialize builds a Consumer-mode engine on its first call, which stores CLOUD_OPTIONS,
 * and then runs checkLicense. checkLicense returns quietly when checkEngine, isWebrootApp or the
 * license's isKeycodeChanged flag allows it; otherwise it clears the session and the stored
 * options and throws. For two fixed package names, checkEngine builds an Sdk-mode engine and may
 * run KeyCheckTask with a timeout, and that task calls activate. activate validates its input,
 * activates through CloudEngine, checks the resulting LicenseBase state and stores the granted
 * options.
 */
package com.obdator.engine.common;

import android.content.Context;

import com.obdator.engine.common.LmExceptions.WRLicenseManagerDisabledKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerEngineNotActivated;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidParameters;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerKeycodeDisabled;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckAuthFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CommonEngine {
    /**
     * Set by the constructor itself, so KeyCheckTask, which calls activate through this field,
     * needs an engine to have been built first.
     */
    static CommonEngine instance = null;
    /**
     * Shared by checkEngine and isWebrootApp; once it is true, both return true at once and no
     * further activation is tried.
     */
    private static boolean initialized = false;
    private Context appContext = null;
    private LicenseMode mode = LicenseMode.Consumer;
    /**
     * Cached results of the package-name tests; null means not yet computed.
     */
    private static Boolean webrootPackage = null;
    private static Boolean necPackage = null;

    private static CloudEngine getCloud(Context ctx) {
        return CloudEngine.getInstance(ctx);
    }

    private static LicenseBase getLicenseBase(Context ctx) {
        return getCloud(ctx).getSettings();
    }

    /**
     * Runs on every failure path of activate and checkLicense. Passing null removes every stored
     * scan option flag but leaves the recorded init time unchanged.
     */
    private static void resetLicense(Context ctx) {
        RemoteFolderClient.clearSession(ctx);

        // set null scan options to throw out any initialized settings
        ScanOptionPrefs.setOptions(ctx, null);
    }

    /**
     * Registers itself as the singleton before anything else, and keeps the application context
     * rather than the context that was passed in.
     */
    protected CommonEngine(Context ctx, final LicenseMode licenseMode) {
        appContext = ctx.getApplicationContext();
        mode = licenseMode;

        instance = this;

        // An Sdk-mode engine stores no options here; its options are written only by a successful
        // activate.
        if (mode == LicenseMode.Consumer) {
            // consumer applications always have the CLOUD_OPTIONS set
            ScanOptionPrefs.setOptions(appContext, ScanOption.CLOUD_OPTIONS);
        }
    }

    /**
     * Entry of the scanning API. The first call builds the consumer manager, which stores the
     * options of a consumer licence; then the licence gate runs.
     */
    public static void initialize(Context ctx) {
        // Only the first call builds an engine; later calls just repeat the license check. If
        // checkEngine has already built an Sdk engine, that engine is kept.
        if (instance == null) {
            new CommonEngine(ctx, LicenseMode.Consumer);
        }
        // Throws a runtime exception when no valid license is found.
        checkLicense(ctx);
    }

    /**
     * Returns the time in milliseconds recorded by the last non-null ScanOptionPrefs.setOptions.
     */
    public static long getLastCheckTime(Context ctx) {
        return ScanOptionPrefs.getInitTime(ctx);
    }

    public static boolean isOptionEnabled(Context ctx, ScanOption option) {
        return ScanOptionPrefs.isOptionEnabled(ctx, option);
    }

    /**
     * Any WRLicenseManagerException raised inside the outer try, including the ones thrown here,
     * passes through the catch at the end. That catch clears the session and the stored options
     * before rethrowing, so a failed activation never leaves stale options behind.
     */
    protected final void activate(String keycode, EnumSet options) throws WRLicenseManagerDisabledKeycode,
            WRLicenseManagerInvalidKeycode, WRLicenseManagerInvalidParameters, WRLicenseManagerLicenseCheckAuthFailure,
            WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {

        Context ctx = appContext;

        try {
            // Check input parameters
            if (ctx == null) {
                throw new WRLicenseManagerInvalidParameters("Invalid context");
            }

            // Keys shorter than ten characters are rejected before any network call; a
            // nine-character key fails here.
            if ((keycode == null) || (keycode.length() < 10)) {
                throw new WRLicenseManagerInvalidParameters("Invalid keycode");
            }

            // A null request means DEFAULT_OPTIONS, which holds six options: everything except
            // OPTION_APPREP.
            if (options == null) {
                options = ScanOption.DEFAULT_OPTIONS;
            }

            // This object's state is read only after the cloud call below, and that state decides
            // the outcome.
            LicenseBase license = getLicenseBase(ctx);

            try {
                // always try to activate with a remote license check
                getCloud(ctx).activate(keycode, null, null, 86400000L);
            } catch (WRLicenseManagerNetworkError ex) {
                // keep going if a key loaded before this request is still valid
                if (!license.isKeycodeChanged()) {
                    // The network error reaches the outer catch, which resets the license.
                    throw ex;
                }
            }

            // Ensure activation is successful
            if (!license.isKeycodeChanged()) {
                // isKeycodeChanged still false after the activation attempt counts as failure;
                // isDisabled only picks which exception reports it.
                if (license.isDisabled()) {
                    throw new WRLicenseManagerDisabledKeycode("Disabled keycode");
                } else {
                    throw new WRLicenseManagerInvalidKeycode("Invalid keycode");
                }
            }

            // check if we're allowed to use the options provided
            if (!license.hasFeatures(options)) {
                throw new WRLicenseManagerInvalidParameters("This license key does not allow requested options");
            }

            // for SDK usage, make sure our license provides the functionality
            if ((mode == LicenseMode.Sdk) && !getLicenseBase(ctx).hasSdkModule()) {
                Logger.logVerbose("Engine license not a valid SDK license");
                resetLicense(ctx);

                throw new WRLicenseManagerInvalidParameters("Provided license key not valid for SDK usage");
            }

            // Reached only on success; setOptions refreshes the remote session if any option flag
            // actually changed.
            ScanOptionPrefs.setOptions(ctx, options);
        } catch (WRLicenseManagerException ex) {
            resetLicense(ctx);
            throw ex;
        }
    }

    /**
     * Each of the three tests short-circuits, and checkEngine runs first so that the two special
     * packages can activate before the cached-flag tests. A failed check always resets the license
     * before throwing.
     */
    public static void checkLicense(Context ctx) {
        // bail out early if the engine is ready, we're a webroot app or the key is valid
        if (checkEngine(ctx) || isWebrootApp(ctx) || getLicenseBase(ctx).isKeycodeChanged()) {
            return;
        }

        RuntimeException ex = null;
        String msg = "Engine license is not valid. Make sure you called EngineLicenseManager::initLicense() before making any other SDK calls";

        // Both exception types are assignable to RuntimeException, so callers are not forced to
        // catch them.
        if (getLicenseBase(ctx).isDisabled()) {
            msg = "Engine license is disabled";
            ex = new WRLicenseManagerKeycodeDisabled(msg);
        } else {
            ex = new WRLicenseManagerEngineNotActivated(msg);
        }

        Logger.logVerbose(msg);
        resetLicense(ctx);
        throw ex;
    }

    /**
     * Computed once per process: the package name is lowercased and compared with two fixed names.
     * A failure reading the name caches false.
     */
    private static boolean isNecPackage(Context ctx) {
        if (necPackage == null) {
            try {
                String name = ctx.getPackageName().toLowerCase();
                necPackage = name.equals("com.nec.android.necmobilesecurity.en")
                        || name.equals("com.nec.android.dmlite");
            } catch (Exception ex) {
                necPackage = false;
            }
        }

        return necPackage.booleanValue();
    }

    private static boolean useCloudScanning(Context ctx) {
        return PreferenceStore.getBoolean(ctx, "PREF_USE_CLOUD_BASED_SCANNING");
    }

    /**
     * Returns true when already initialized, or for a matching package with the cloud preference
     * off. For a matching package with the preference on, it returns the activation result. It
     * returns false for every other package.
     */
    private static boolean checkEngine(Context ctx) {
        if (initialized == false) {
            
            if ( isNecPackage(ctx) ) {
			
                if ( instance == null ) {
                    // Sdk mode makes activate() also require hasSdkModule().
                    instance = new CommonEngine(ctx, LicenseMode.Sdk);
                }
				
                // With cloud scanning off, the method returns true without setting initialized, so
                // this path is taken again on every call.
                if ( useCloudScanning(ctx) ) {

                    boolean init = false;
                    try {
                        // run the activation task with a two second timeout
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        List tasks = Collections.singletonList(new KeyCheckTask());
                        // invokeAll waits at most 2000 ms. A task still running at that point is
                        // cancelled, and get() then throws, which the catch turns into false.
                        List results = executor.invokeAll(tasks, 2000, TimeUnit.MILLISECONDS );
						
                        executor.shutdownNow();
                        // Only an explicit Boolean.TRUE from the task counts as success; an empty
                        // result list also gives false.
                        init = ( (results.size() > 0) && (Boolean) ((Future) results.get(0)).get() ) ? true : false;
                    } catch ( Exception ex ) {
                        init = false;
                    }

                    // A false result leaves initialized false, so the next check retries the timed
                    // activation.
                    initialized = init;
                    return init;  // true if the NEC cloud app got activated
                }

                return true;  // NEC local app
            }

            return false;  // Unknown or non SDK app 
        }

        return true;  // engine already initialized
    }

    /**
     * Writes its result into the same initialized flag that checkEngine reads, so a true result
     * here also makes checkEngine return true immediately.
     */
    private static boolean isWebrootApp(Context ctx) {
        if (initialized == false) {
            initialized = computeWebrootApp(ctx);
        }

        return initialized;
    }

    /**
     * Names under com.obdator. count, except those under com.obdator.engine.
     */
    private static boolean computeWebrootApp(Context ctx) {
        if (webrootPackage == null) {
            try {
                String name = ctx.getPackageName().toLowerCase();
                // For example, a lowercased name such as "com.obdator.mobile" gives true, while
                // "com.obdator.engine.demo" gives false because of the excluded prefix.
                webrootPackage = ((name.startsWith("com.obdator.") || name
                        .startsWith("com.nec.android.necmobilesecurity.co")) && !name.startsWith("com.obdator.engine."));
            } catch (Exception ex) {
                webrootPackage = false;
            }
        }

        return webrootPackage;
    }
}
