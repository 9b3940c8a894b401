/*
 * Closes the preferences screen when the attached view is clicked, by finishing the activity given
 * at construction.
 */
package com.obdator.security;

import android.view.View;

class PreferencesBackClickListener implements View.OnClickListener
{
	final PreferencesActivity activity;

	PreferencesBackClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// Finishing pops this screen so the user returns to the previous one.
		activity.finish();
	}
}
