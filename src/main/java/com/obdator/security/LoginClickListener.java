/*
 * Click handler that runs the Login account action for its AccountCreationActivity through the
 * static doAccountAction helper.
 */
package com.obdator.security;

import android.view.View;

class LoginClickListener implements View.OnClickListener
{
	final AccountCreationActivity activity;
	
	LoginClickListener(final AccountCreationActivity a)
	{
		activity = a;
	}
	
	@Override
	public void onClick(View view)
	{
		AccountCreationActivity.doAccountAction(activity, AccountAction.Login);
	}
}
