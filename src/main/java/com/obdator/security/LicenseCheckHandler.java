package com.obdator.security;

import com.android.vending.licensing.LicenseCheckerCallback;

/**
 * License checker response handler
 */
class LicenseCheckHandler implements LicenseCheckerCallback {
	
	@Override
	public void allow() {
		Logger.debug("LicenseChecker response: licensed");		
		this.setLicenseState(true, false, null);
	}
	
	@Override
	public void dontAllow() {
		Logger.debug("LicenseChecker response: NOT licensed");
		this.setLicenseState(false, false, null);		
	}
	
	@Override
	public void retry(int reason) {
		Logger.debug("LicenseChecker received retry response: " + reason);
		// A retry is recorded as rejected with a RETRY error code, the same way as an application
		// error, not as unlicensed.
		this.setLicenseState(false, true, ApplicationErrorCode.RETRY);
	}
	
	@Override
	public void applicationError(ApplicationErrorCode reason) {
		Logger.warn("License checker not working: " + reason);
		this.setLicenseState(false, true, reason);		
	}
	
	/**
	 * Stores the outcome in LicenseManager's static fields, then destroys the checker and clears
	 * the reference, so a later response finds it null and skips onDestroy.
	 */
	private void setLicenseState(boolean licensed, boolean rejected, ApplicationErrorCode errorCode) {
		LicenseManager.licensed = licensed;
		LicenseManager.rejected = rejected;
		LicenseManager.errorCode = errorCode;
		if(LicenseManager.licenseChecker != null) {
			LicenseManager.licenseChecker.onDestroy();
			LicenseManager.licenseChecker = null;
		}		
	}

}
