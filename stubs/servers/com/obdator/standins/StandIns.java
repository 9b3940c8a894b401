/*
 * Starts the stand-in servers of stubs/servers on this machine (each once per JVM) and points the
 * app's server settings at them. Used by the start command (ShowApp) and by the tests.
 */
package com.obdator.standins;

import android.content.Context;

import com.obdator.security.PasswordManager;

public final class StandIns {
    private static UrlCheckServer urlCheck;
    private static PortalServer portal;
    private static IpLookupServer ipLookup;
    private static StradaServer strada;
    private static DefinitionsServer definitions;

    private static SyncCloudServer syncCloud;

    private StandIns() {
    }

    /** The IP lookup stand-in (started by start). */
    public static IpLookupServer ipLookup() {
        return ipLookup;
    }

    /** The Strada licence/reputation stand-in (started by start). */
    public static StradaServer strada() {
        return strada;
    }

    /** The portal stand-in (started by start). */
    public static PortalServer portal() {
        return portal;
    }

    /** The online-storage stand-in of the sync part (started by start). */
    public static SyncCloudServer syncCloud() {
        return syncCloud;
    }

    public static synchronized void start(Context context) {
        // engine: the Strada licence and reputation API (StradaClient), through the licence
        // client's host setting (LicenseManagerBase.setLicenseServerHost, held in memory).
        if (strada == null) {
            try {
                strada = StradaServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        new com.obdator.engine.common.LicenseManagerBase(context) {
        }.setLicenseServerHost(strada.host());
        // engine: the definitions server of the local scanner (PREF_DEFINITIONS_URL).
        if (definitions == null) {
            try {
                definitions = DefinitionsServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_DEFINITIONS_URL", definitions.url()).commit();
        // browser: its licence key check (CheckLicense, GetDeviceKeycode) goes to the same stand-in
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_LICENSE_SVR", strada.host()).commit();
        // URL reputation (engine HttpUrlChecker): the setting is written on every call, because
        // Robolectric clears the preferences between tests while the server keeps running.
        if (urlCheck == null) {
            try {
                urlCheck = UrlCheckServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_URLCHECK_URL", urlCheck.url()).commit();
        // vault library: the vault server, reached through the browser's PREF_LP_SVR
        // (LastPassHelper passes it to LastPassMobile.set_urlprefix2).
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_LP_SVR", VaultServer.start().url()).commit();
        // security core: the mobile portal (PREF_MOBILE_PORTAL_HOST, plain HTTP through the app's
        // HTTPS switch) and the keycode lookup server (PREF_PORTAL_SERVER_URL), one stand-in.
        if (portal == null) {
            try {
                portal = PortalServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_MOBILE_PORTAL_HOST", portal.host())
                .putString("PREF_PORTAL_SERVER_URL", portal.url()).commit();
        // device: the IP lookup host of the network monitor (NetworkLookupThread, PREF_IP_LOOKUP_HOST).
        if (ipLookup == null) {
            try {
                ipLookup = IpLookupServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_IP_LOOKUP_HOST", ipLookup.host()).commit();
        // sync: the online storage (sign-in service and storage API, HTTPS with a certificate made
        // at start), through the sign-in URL and storage host settings.
        if (syncCloud == null) {
            syncCloud = SyncCloudServer.start();
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_SYNC_SIGNIN_URL", syncCloud.signInUrl())
                .putString("PREF_SYNC_STORAGE_HOST", syncCloud.storageHost()).commit();
        PasswordManager.setHttps(false);
        PasswordManager.setMobilePortalHost(context, portal.host());
    }
}
