/*
 * Holds a fixed set of seven preference key names, all added once by the constructor; as a
 * HashSet, membership checks take constant expected time.
 */
package com.obdator.security;

import java.util.HashSet;

final class IgnoredPreferenceKeys extends HashSet<String> {
    IgnoredPreferenceKeys() {
        add("PREF_ONGOING_NOTIFICATION");
        add("PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED");
        add("PREF_CALL_BLOCKING_ENABLED");
        add("PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS");
        add("PREF_ACTIVE_PROTECTION_MASTER_SWITCH");
        add("PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS");
        add("PREF_LOST_DEVICE_PWD_PROTECT_IGNORED");
    }
}
