package com.obdator.security;

/**
 * Runnable that calls the remediation activity's onStarted when run.
 */
class RemediationRefreshRunnable implements Runnable
{
	final NewRemediationActivity activity;
	
	RemediationRefreshRunnable(final NewRemediationActivity aActivity)
	{
		activity = aActivity;
	}

	@Override
	public void run() {
		activity.onStarted();
		
	}	
}
