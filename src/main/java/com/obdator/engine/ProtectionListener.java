package com.obdator.engine;

/**
 * Told when protection detects an attempt to remove the app (uninstall refused because the app
 * is an active device administrator).
 */
public interface ProtectionListener {
	void notifyChanged();
}
