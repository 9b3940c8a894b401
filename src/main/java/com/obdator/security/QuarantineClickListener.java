/*
 * Quarantine button on the item details screen. An installed app is passed to QuarantineManager in
 * a one-element list. Any other selected item closes the screen with result code 1 instead.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.QuarantineManager;

import java.util.ArrayList;

class QuarantineClickListener
		implements View.OnClickListener
{
	final NewScanResultsItemDetailsActivity activity;

	QuarantineClickListener(NewScanResultsItemDetailsActivity aScanResultsDetailsActivity)
	{
		activity = aScanResultsDetailsActivity;
	}

	public void onClick(View v)
	{
		if (NewScanResultsItemDetailsActivity.selectedItem != null)
		{

			if (NewScanResultsItemDetailsActivity.selectedItem instanceof InstalledAppItem)
			{
				Flurry.onEvent("Antivirus: User Initiated Quarantine");
				ArrayList apps = new ArrayList();
				apps.add(NewScanResultsItemDetailsActivity.getSelectedItem());
				// The item is saved to lastItem and selectedItem is cleared before the scan
				// starts. A repeated click then fails the null check and does nothing until
				// another item is selected.
				NewScanResultsItemDetailsActivity.lastItem = NewScanResultsItemDetailsActivity.selectedItem;
				NewScanResultsItemDetailsActivity.selectedItem = null;

				QuarantineManager.startScan(activity, activity, apps);
			}
			else
			{
				Intent preferencesIntent = activity.getIntent();
				activity.setResult(1, preferencesIntent);
				activity.finish();
			}
		}
	}

}
