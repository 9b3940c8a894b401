/*
 * Adapts a PrivacyAuditSubitemsActivity to ActivityCloser, so close() simply finishes that
 * activity.
 */
package com.obdator.security;

class ActivityFinisher implements ActivityCloser {
	final PrivacyAuditSubitemsActivity activity; 
 	
 	ActivityFinisher(final PrivacyAuditSubitemsActivity a) {
 		activity = a;
 	}
 	
 	@Override
 	public void close() {
 		activity.finish();
 	}
}
