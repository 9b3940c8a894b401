/*
 * Writes the user's accounts, form fills, identities and app accounts to local storage, then runs
 * an optional follow-up task on the same thread.
 */
package com.dranenix;

import java.util.Vector;

class RewriteLocalFileRunnable implements Runnable {

	final LPCommon common;
	final Runnable runAfter;

	RewriteLocalFileRunnable(LPCommon common, Runnable runAfter) {
		this.common = common;
		this.runAfter = runAfter;
	}

	@Override
	public void run() {
		// Null lists are swapped for empty Vectors so rewritelocalfile gets four lists.
		common.rewritelocalfile(common.username, 
			common.LPAccounts != null ? common.LPAccounts : new Vector(), 
			common.LPFormFills != null ? common.LPFormFills : new Vector(), 
			common.LPIdentities != null ? common.LPIdentities : new Vector(), 
			common.LPAppAccounts != null ? common.LPAppAccounts : new Vector());

		if (runAfter != null)
			runAfter.run();
	}
	
}
