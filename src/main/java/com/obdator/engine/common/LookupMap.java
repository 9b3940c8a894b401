/*
 * An empty, raw-typed HashMap subclass that adds no behaviour.
 */
package com.obdator.engine.common;

import java.util.HashMap;

final class LookupMap extends HashMap {
}
