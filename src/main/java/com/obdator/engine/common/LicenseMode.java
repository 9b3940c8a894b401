package com.obdator.engine.common;

/**
 * Consumer: the app's own engine, always with the cloud options. Sdk: an embedding app, whose
 * keycode must carry the sdk module.
 */
enum LicenseMode {
    Consumer, Sdk;
}
