package com.obdator.security;

/**
 * The outcome of running a billing request.
 */
enum RequestResult {
	
	RESULT_SUCCESS,
	
	RESULT_FAILURE,
	
	/**
	 * Set when runRequest() throws BillingRequestException. execute() neither binds nor queues for
	 * it.
	 */
	RESULT_ALREADY_PURCHASED		
	
}
