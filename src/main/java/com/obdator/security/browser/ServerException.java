package com.obdator.security.browser;

/**
 * Thrown by HttpClient2: The server failed (HTTP 5xx).
 */
public class ServerException extends Exception {

	public ServerException(String message) {
		super(message);
	}
}
