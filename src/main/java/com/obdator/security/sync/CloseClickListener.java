/*
 * Click handler that closes the browse activity it was built with by calling finish on it.
 */
package com.obdator.security.sync;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final BrowseBaseActivity activity;
	
	CloseClickListener( BrowseBaseActivity activity )
	{
		this.activity = activity;
	}
	
	public void onClick( View view )
	{
		activity.finish();
	}
}
