/*
 * Thrown by createAccount when the portal returns a non-zero result code.
 */
package com.obdator.security;

public class PortalResultException extends PortalException {

	public PortalResultException(String message) {
		super(message);
	}
}
