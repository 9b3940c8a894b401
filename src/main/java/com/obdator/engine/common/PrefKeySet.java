/*
 * A HashSet preloaded at construction with three preference key names.
 */
package com.obdator.engine.common;

import java.util.HashSet;

final class PrefKeySet extends HashSet {

	PrefKeySet(){
        super();
        add("PREF_LOST_DEVICE_WATCH_SIMCARD");
        add("PREF_ACTIVE_PROTECTION_MASTER_SWITCH");
        add("PREF_USE_CLOUD_BASED_SCANNING");
    }
}
