package com.obdator.security.sync;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obdator.security.PrefsStore;
import com.obdator.standins.StandIns;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Shared set-up of the sync tests: the sync classes keep their database, account and queue in
 * statics that outlive Robolectric's per-test application.
 */
final class SyncTestSupport {
    private SyncTestSupport() {
    }

    /** Points the statics at this test's application and the clients at the stand-in. */
    static void reset(Context context) throws Exception {
        setStatic(PrefsStore.class, "preferences", null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        setStatic(SyncCache.class, "instance", null);
        setStatic(SyncDeviceManager.class, "instance", null);
        ((Map<?, ?>) getStatic(SyncCache.class, "containerCache")).clear();
        ((Map<?, ?>) getStatic(SyncCache.class, "pathCache")).clear();
        StandIns.start(context);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
