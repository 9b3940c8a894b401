/*
 * Declares an empty abstract class, which can only be subclassed, not instantiated.
 */
package com.obdator.engine.cache;

public abstract class PackageSource {

}
