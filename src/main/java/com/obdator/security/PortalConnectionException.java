/*
 * Thrown by postToPortal when the HTTP exchange itself fails.
 */
package com.obdator.security;

public class PortalConnectionException extends PortalException {

	public PortalConnectionException(String message) {
		super(message);
	}

}
