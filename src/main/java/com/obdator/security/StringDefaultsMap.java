/*
 * Seeds the per-key string defaults that PrefsStore.getStringDefault falls back on.
 */
package com.obdator.security;

import java.util.HashMap;

/** String-typed defaults used by PrefsStore. */
final class StringDefaultsMap extends HashMap {
    StringDefaultsMap() {
        put("eula", "EULA is missing");
        put("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", "168");
    }
}
