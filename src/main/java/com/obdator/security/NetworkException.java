package com.obdator.security;

/**
 * Checked exception that carries only a message, with no cause.
 */
public class NetworkException extends Exception {
	
	public NetworkException(final String message) {
		super(message);
	}

}
