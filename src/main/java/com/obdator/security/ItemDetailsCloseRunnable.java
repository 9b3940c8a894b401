package com.obdator.security;

import android.content.Intent;

/**
 * Closes the item details screen with result code 4 and the activity's own intent as data. The
 * dismiss runnable differs only in using 3.
 */
class ItemDetailsCloseRunnable implements Runnable
{
	final NewScanResultsItemDetailsActivity activity;

	ItemDetailsCloseRunnable(NewScanResultsItemDetailsActivity aScanResultsDetailsActivity)
	{
		activity = aScanResultsDetailsActivity;
	}

	public void run()
	{
		Intent preferencesIntent = activity.getIntent();
		activity.setResult(4, preferencesIntent);
		activity.finish();
	}
}
