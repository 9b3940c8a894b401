/*
 * Empty HashMap type that PreferenceStore wraps as its read-only table of int defaults.
 */
package com.obdator.security.browser;

import java.util.HashMap;

final class IntDefaultMap extends HashMap
{
}
