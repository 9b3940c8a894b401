package com.obdator.security.browser;

/**
 * Thrown by HttpClient2: No answer from the server (connection or transfer failed).
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
