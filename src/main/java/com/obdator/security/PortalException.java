/*
 * Checked base of the three portal exceptions; it carries only a message.
 */
package com.obdator.security;

public class PortalException extends Exception {

	public PortalException(String message) {
		super(message);
	}
	
}
