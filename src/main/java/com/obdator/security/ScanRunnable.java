/*
 * Runnable that verifies the license for its ScanService and discards any exception the check
 * throws.
 */
package com.obdator.security;

class ScanRunnable implements Runnable {
	
	final ScanService service;
	
	ScanRunnable(final ScanService s) {
		service = s;
	}
	
	@Override
	public void run() {            		
		try
		{
			LicenseManager.verifyLicense(service);
		} catch (final Exception be)
		{}    
	}
}
