package com.obdator.security;

import android.content.Intent;

/**
 * Dismisses the item details screen with result code 3 and the activity's own intent as data. The
 * close runnable differs only in using 4.
 */
class ItemDetailsDismissRunnable implements Runnable
{
	final NewScanResultsItemDetailsActivity activity;

	ItemDetailsDismissRunnable(NewScanResultsItemDetailsActivity aScanResultsDetailsActivity)
	{
		activity = aScanResultsDetailsActivity;
	}

	public void run()
	{
		Intent preferencesIntent = activity.getIntent();
		activity.setResult(3, preferencesIntent);
		activity.finish();
	}
}
