/*
 * Opens the options menu of the activity currently shown in the site manager's local activity
 * manager. On xlarge screens, for apps that target Honeycomb or later, the screen size is reported
 * as large for the length of the openOptionsMenu call and then put back.
 */
package com.obdator.security.browser;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

class OptionsMenuClickListener implements View.OnClickListener
{
	final ActivitySiteManager activity;

	OptionsMenuClickListener(ActivitySiteManager activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Configuration configuration = activity.getResources().getConfiguration();
		boolean isLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		// True when the app targets API level 11 or higher.
		boolean targetSdkAbove11 = activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB;

		if (isLargeScreen && targetSdkAbove11)
		{
			// Report a large screen while opening, so the options menu is shown on xlarge screens
			int originalLayout = configuration.screenLayout;
			configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			// Puts back the saved value, so the reported size is only changed while the menu is
			// being opened.
			configuration.screenLayout = originalLayout;
		}
		else
			activity.getLocalActivityManager().getCurrentActivity().openOptionsMenu();
	}
}
