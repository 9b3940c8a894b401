/*
 * Posted by runWhenUnlocked when not logged in; it shows an empty login dialog whose success
 * action resumes the task through AuthDialogCallback.
 */
package com.obdator.security.browser;

final class ShowLoginDialogTask implements Runnable {
	final BaseBrowserActivity activity;
	final Runnable onSuccess;

	ShowLoginDialogTask(BaseBrowserActivity activity,
			Runnable onSuccess) {
		this.activity = activity;
		this.onSuccess = onSuccess;
	}
	
	public void run() {
		LastPassHelper.showAuthDialog(activity, onSuccess,
			null, null);
	}
}
