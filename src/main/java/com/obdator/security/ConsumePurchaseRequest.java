/*
 * Consumes one purchase, identified by its token, through the billing service at API version 3 for
 * this app's package. The outcome is only logged, and runRequest always returns -1.
 */
package com.obdator.security;

import android.os.RemoteException;

/**
 * Consumes a purchase.
 */
class ConsumePurchaseRequest extends BillingRequest {

    private String token = null;
    
	final BillingService billingService;
	
	public ConsumePurchaseRequest(BillingService service, String token) {
	    super(service, -1);
	    this.billingService = service;
	    this.token = token;
	}
	
	@Override
	protected long runRequest() throws RemoteException {
	    // A null or empty token is logged and skipped without contacting the service.
	    if (token == null || token.isEmpty())
	    {
	    	Logger.error("Cannot consume purchase.  Token is null or empty.");
	    }
	    else
	    {
	    	BillingResult responseCode = BillingResult.fromCode(BillingService.billingService.consumePurchase(3, this.billingService.getPackageName(), token));

	        if (responseCode != BillingResult.RESULT_OK) {
	        	Logger.error(String.format("Could not consume purchase for token %s. Response code: %s", token, responseCode));
	        } else {
	        	Logger.info(String.format("Consumed purchase for token %s", token));
	        }
	    }
	    
	    return -1;
	}
	
 }
