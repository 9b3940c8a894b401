/*
 * HashMap subclass with no entries of its own, used as the boolean default map in BuildOptions.
 */
package com.obdator.security;

import java.util.HashMap;

final class EmptyStringMap extends HashMap {

}
