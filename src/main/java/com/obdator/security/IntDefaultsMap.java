package com.obdator.security;

import java.util.HashMap;

/** Int-typed defaults used by PrefsStore. */
final class IntDefaultsMap extends HashMap {
    /**
     * Keys missing from this map read as 0 through getIntPrefOrDefault.
     */
    IntDefaultsMap() {
        put("PREF_ORDER_NOTIFICATION_TYPE", 1);
        put("PREF_ALARM_HOUR", -1);
    }
}
