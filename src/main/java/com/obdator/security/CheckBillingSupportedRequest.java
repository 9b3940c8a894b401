/*
 * Asks the connected billing service whether in-app purchases of type "inapp" are supported at API
 * version 3 for this app's package. It reports the answer through
 * BillingRegistry.notifySupportChanged.
 */
package com.obdator.security;

import android.os.RemoteException;

/**
 * Checks if in-app-billing is supported.
 */
class CheckBillingSupportedRequest extends BillingRequest {

	final BillingService billingService;
	
    public CheckBillingSupportedRequest(BillingService service) {
        super(service, -1);
        billingService = service;
    }

    @Override
    protected long runRequest() throws RemoteException {
        // Reports false when there is no connection. Any response other than RESULT_OK from the
        // service also reports false.
        if (BillingService.billingService != null)
        {
        	BillingResult responseCode = BillingResult.fromCode(BillingService.billingService.isBillingSupported(3, this.billingService.getPackageName(), "inapp"));
        	
            Logger.debug("WebrootSecurity", "CheckBillingSupported response code: " + responseCode);

            if (BillingResult.RESULT_OK == responseCode) {
            	BillingRegistry.notifySupportChanged(true);
            } else {
            	BillingRegistry.notifySupportChanged(false);
            }
        }
        else
        {
            Logger.error("No billing service connection, billing not supported");
        	BillingRegistry.notifySupportChanged(false);
        }
        
        // The returned value becomes the base class result. This request always returns the
        // NONCE_NOT_NEEDED constant.
        return SignatureVerifier.NONCE_NOT_NEEDED;
    }

}
