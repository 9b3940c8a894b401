/*
 * Forwards any dialog cancel to the owning LookupDialog's handleCancel, whichever dialog was
 * cancelled.
 */
package com.obdator.security;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final com.obdator.security.LookupDialog owner;

	DialogCancelListener(LookupDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface aDialog)
	{
		owner.handleCancel();
	}
}
