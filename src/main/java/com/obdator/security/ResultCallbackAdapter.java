/*
 * Forwards a password-check result, with the request code it was built with, to the activity's
 * onLicenseResult. Results are dropped when the activity is null.
 */
package com.obdator.security;

class ResultCallbackAdapter implements ResultCallback {
	
	private SecureActivity target = null;
	private int requestCode = 0;

	ResultCallbackAdapter(SecureActivity a, int requestCode) {
		this.target = a;
		this.requestCode = requestCode;
	}

	@Override
	public void onResult(boolean result) {
		if( target != null) {
			
			this.target.onLicenseResult(result, requestCode);
		}
		
	}

}
