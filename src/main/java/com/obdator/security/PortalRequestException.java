/*
 * Thrown when a request body cannot be built or a reply cannot be read.
 */
package com.obdator.security;

public class PortalRequestException extends PortalException {

	public PortalRequestException(String message) {
		super(message);
	}

}
