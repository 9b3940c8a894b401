package com.obdator.security;

/**
 * Thrown when a billing request fails.
 */
public class BillingRequestException extends Exception {

	// The service the request was made to.
	final BillingService service;
	
	/** Creates a new BillingRequestException with the specified message. */
	public BillingRequestException(BillingService service, String message) {
		super(message);
		// Keeps the service the failed request was made to, together with the message.
		this.service = service;
	}
}
