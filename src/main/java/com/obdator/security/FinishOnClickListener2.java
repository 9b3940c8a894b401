package com.obdator.security;

import android.view.View;

class FinishOnClickListener2 implements View.OnClickListener
{
	final PreferencesActivity activity;

	FinishOnClickListener2(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
