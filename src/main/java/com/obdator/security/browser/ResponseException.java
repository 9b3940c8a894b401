package com.obdator.security.browser;

/**
 * Thrown by HttpClient2: The server answered with an unexpected HTTP status.
 */
public class ResponseException extends Exception {

	public ResponseException(String message) {
		super(message);
	}
}
