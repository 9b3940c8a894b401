package com.obdator.security;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Base class for a request to the in-app billing service. If the request cannot run
 * because the service is not connected, the service is bound and the request is
 * queued as pending.
 */
abstract class BillingRequest {

    /**
     * The service binds when the request cannot run. The live connection is the static
     * BillingService.billingService, shared by all requests.
     */
    final BillingService billingService;

    // The value returned by the last successful run of the request.
    protected long result;
    
    private final int requestId;

    /**
     * Creates a new billing request for the given service.
     * @param service
     * @param requestId the ID of this request
     */
    public BillingRequest(BillingService service, int requestId) {
    	this.billingService = service;
        this.requestId = requestId;
    }

    /**
     * Gets the request ID assigned to this request.
     * @return the request identifier
     */
    public int getRequestId() {
        return requestId;
    }
    
    /**
     * Runs the request.  If it cannot run now, the billing service is bound and the
     * request is added to the pending list.
     * @return to indicate success or failure
     */
    public RequestResult execute() {
        RequestResult runResult = this.tryRun();
    	
        // Only RESULT_FAILURE leads to a bind. RESULT_ALREADY_PURCHASED goes back to the caller
        // unchanged.
        if (runResult == RequestResult.RESULT_FAILURE) {
        	// Try to bind the billing service.
        	boolean isBinding = this.billingService.bindBillingService();
        	
        	// A queued request is reported as RESULT_SUCCESS before it has run, so callers cannot
        	// tell a queued request from a finished one.
        	if (isBinding) {
        		// Binding maybe successful. Add the request to the pending list.
        		BillingService.pendingRequests.add(this);
        		// Indicate to the caller that we have not failed.
        		runResult = RequestResult.RESULT_SUCCESS;
        	} else {
        		// Binding was not successful.
        		runResult = RequestResult.RESULT_FAILURE;
        	}
        }
        
        return runResult;
    }
    
    /**
     * Try to run the request.
     * @return result
     */
    public RequestResult tryRun() {
    	// Stays RESULT_FAILURE when there is no connection or the remote call throws, and that
    	// value makes execute() bind and queue.
    	RequestResult result = RequestResult.RESULT_FAILURE;
    	
    	// Make sure we are connected to the in-app billing service.
        if (BillingService.billingService != null) {
            try {
            	// The result field changes only when runRequest() returns normally. A failed run
            	// keeps the previous value.
            	this.result = this.runRequest();
        		result = RequestResult.RESULT_SUCCESS;
            } catch (RemoteException failedTransaction) {
                onRemoteException(failedTransaction);
            } catch (BillingRequestException requestException) {
            	// Any BillingRequestException maps to RESULT_ALREADY_PURCHASED, whatever its
            	// message says.
            	Logger.error(requestException.getMessage());
            	result = RequestResult.RESULT_ALREADY_PURCHASED;
            }
        }
        
        return result;
    }
        
    /**
     * This is called when the remote billing service dies in the middle of a request.  The
     * {@link BillingRequest} subclass may override this method to respond to this
     * as it sees fit.
     * @param e
     */
    protected void onRemoteException(RemoteException e) {
        Logger.warn("WebrootSecurity", "remote billing service crashed");
        // Clearing the shared connection makes every later tryRun() fail until the service is
        // bound again.
        BillingService.billingService = null;
    }
 
    /**
     * Does the work of the request.
     * @return the value stored as the request's result
     * @throws RemoteException 
     * @throws BillingRequestException 
     */
    protected abstract long runRequest() throws RemoteException, BillingRequestException;
    
    /**
     * Extract a response code from a bundle.
     * @param response
     * @return the response code, or {@link BillingResult#RESULT_OK} if the bundle
     *          does not contain one.
     * @throws RuntimeException if the response code has an unexpected type
     */
    protected BillingResult responseCodeFromBundle(Bundle response) {
    	BillingResult result = BillingResult.RESULT_OK;
    	
    	// Response code may be returned as an Integer or a Long.
    	// Determine which object type the response code was returned as and then
    	// process it accordingly.
    	Object code = response.get("RESPONSE_CODE");
    	
    	// A missing code counts as OK, not as an error.
    	if (code == null) {
    		Logger.warn("Unexpected type for bundle response code. Treating as OK");
    		result = BillingResult.RESULT_OK;
    	} else if (code instanceof Integer) {
    		result = BillingResult.fromCode((Integer) code);
    	} else if (code instanceof Long) {
    		// The plain cast keeps the value only within int range. Larger values wrap.
    		result = BillingResult.fromCode((int)((Long) code).longValue());
    	} else {
    		// An unchecked exception is thrown here. GetPurchasesRequest turns it into a
    		// BillingRequestException.
    		String message = String.format("Unexpected type for bundle response code: %s", code.getClass().getName());
    		Logger.error(message);
    		throw new RuntimeException(message);
    	}
    	
    	return result;
    }
}
