/*
 * A HashMap preloaded with one entry: a definitions file version key mapped to "1".
 */
package com.obdator.engine.common;

import java.util.HashMap;

final class DefinitionsVersionMap extends HashMap {

	DefinitionsVersionMap() {
        put("PREF_DEFINITIONS_FILE_VERSION", "1");
    }
}
