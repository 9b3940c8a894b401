package com.dranenix.lpandroid;

import java.util.Vector;

/**
 * What the host app hears from LastPassMobile: the outcome of a login, and the vault lists once
 * they are loaded (names and groups decrypted).
 */
public interface LastPassCallback {
	void loginResponse(boolean success, String error);

	void dataAvailable(Vector accounts, Vector formfills);
}
