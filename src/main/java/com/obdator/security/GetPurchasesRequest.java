/*
 * Fetches the app's owned in-app purchases from the billing service and passes each purchase's
 * data and signature to BillingService.consumePurchases. A non-OK response code is logged and
 * returns NONCE_NOT_NEEDED; success returns 0. Any RuntimeException during processing is rethrown
 * as BillingRequestException, including an unexpected response code type from
 * responseCodeFromBundle. tryRun in the base class reports that exception as
 * RESULT_ALREADY_PURCHASED.
 */
package com.obdator.security;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Gets purchases from Google Play and consumes them.
 */
class GetPurchasesRequest extends BillingRequest {

	final BillingService billingService;
	
	public GetPurchasesRequest(BillingService service) {
	    super(service, -1);
	    this.billingService = service;
	}
	
	@Override
	protected long runRequest() throws RemoteException, BillingRequestException {
	    Bundle purchases = BillingService.billingService.getPurchases(3, this.billingService.getPackageName(), "inapp", null);
	    
	    long start;
	    
	    try {
	        BillingResult responseCode = responseCodeFromBundle(purchases);

	        if (BillingResult.RESULT_OK != responseCode) {
	        	Logger.error(String.format("Error getting purchases from Google Play: %s", responseCode));
	            start = SignatureVerifier.NONCE_NOT_NEEDED;
	        }
	        else {
	            if (responseCode == BillingResult.RESULT_OK) {
	                ArrayList<String> ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	                ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

	                // Try to consume all unconsumed purchases.
	                for (int i = 0; i < ownedSkus.size(); i++) {
	                    String data = ownedSkus.get(i);
	                    // The data and signature lists are paired by index, so entry i of each
	                    // belongs to the same purchase.
	                    String signature = signatures.get(i);
	                    this.billingService.consumePurchases(-1, data, signature);
	                }
	            }
	            start = 0L;
	        }
	    }
	    catch (RuntimeException e) {
	    	throw new BillingRequestException(this.billingService, e.getMessage());
	    }
	    
	    return start;
	}
	
    @Override
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
    }
}
