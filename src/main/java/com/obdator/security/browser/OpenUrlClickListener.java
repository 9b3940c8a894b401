/*
 * Click listener that opens its stored URL by starting ActivitySecureWebMain with an ACTION_VIEW
 * intent carrying the parsed URI.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenUrlClickListener implements View.OnClickListener {

	private Context context;
	private String url;

	/**
	 * Creates a click listener that opens the specified URL in
	 * ActivitySecureWebMain when tapped
	 */
	public OpenUrlClickListener(Context context, String url) {

		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View view) {

		Intent browserIntent = new Intent(context, ActivitySecureWebMain.class);
		browserIntent.setAction(Intent.ACTION_VIEW);
		// Uri.parse does not validate the string, so a malformed URL reaches the activity as it
		// is.
		browserIntent.setData(Uri.parse(url));
		context.startActivity(browserIntent);
	}

}
