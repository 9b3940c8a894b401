/*
 * Categories that a UsageEntry's battery usage is attributed to.
 */
package com.obdator.security;

public enum PowerComponent {
	IDLE, CELL, PHONE, WIFI, BLUETOOTH, SCREEN, APP, MISC
}
