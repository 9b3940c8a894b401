package com.obdator.security;

import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Shared set-up of the device tests (lost-device protection, call blocking, privacy, settings):
 * the app keeps some state in statics that outlive Robolectric's per-test application; on top of
 * the core's reset, the stores these tests fill are emptied.
 */
final class DevTestSupport {
    private DevTestSupport() {
    }

    /** Points the statics at this test's application and empties the stores the tests fill. */
    static void reset(Context context) throws Exception {
        // the core statics: cached preferences, licence front, portal client and its queue
        SecTestSupport.reset();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // no setup screens in the way
        PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_COMPLETE", true);
        BlockListStore.clearEntries(context);
        BlockLogStore.clearLog(context);
        LdpLog.clearLog(context);
    }

    static ComponentName admin(Context context) {
        return new ComponentName(context, WrDeviceAdminReceiver.class);
    }
}
