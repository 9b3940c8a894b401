package com.obdator.security.browser;

/**
 * Thrown by HttpClient2: The server refused the key (HTTP 401 or 403).
 */
public class KeycodeException extends Exception {

	public KeycodeException(String message) {
		super(message);
	}
}
