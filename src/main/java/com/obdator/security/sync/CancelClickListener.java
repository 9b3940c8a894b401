/*
 * Click handler that closes the folder browser by finishing it without setting a result.
 */
package com.obdator.security.sync;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
	final BrowseFoldersActivity activity;
	
	CancelClickListener( BrowseFoldersActivity activity )
	{
		this.activity = activity;
	}
	
	public void onClick( View view )
	{
		activity.finish();
	}
}
