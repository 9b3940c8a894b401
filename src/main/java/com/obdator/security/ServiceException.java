package com.obdator.security;

/**
 * Checked exception that carries only a message, with no cause.
 */
public class ServiceException extends Exception {
	
	public ServiceException(final String message) {
		super(message);
	}

}
