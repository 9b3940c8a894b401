/*
 * Opens the stored URL, when the view is clicked, in whatever activity handles ACTION_VIEW for it.
 */
package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

public class OpenUrlClickListener implements View.OnClickListener {
	
	private Context context;
	private String url;
	
	public OpenUrlClickListener (Context context, String url)
	{
		this.context = context;
		this.url = url;
	}
	
	@Override
    public void onClick(View v) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
      try {
    	  this.context.startActivity(browserIntent);
      }
      catch (ActivityNotFoundException anf) {
    	  // startActivity throws when no activity can handle the URL, so a short toast reports it
    	  // instead of crashing.
    	  Toast.makeText(this.context, R.string.error_browser_not_found, Toast.LENGTH_SHORT).show();
      }
    }
}
