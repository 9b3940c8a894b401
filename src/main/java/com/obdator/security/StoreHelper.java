package com.obdator.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.complete.R;

/**
 * Helpers of the screens that point the user to the single app: the account e-mail row, the
 * single app's web page and its store page.
 */
class StoreHelper {

	private StoreHelper() {
	}

	/**
	 * Shows the account e-mail in the text view, or hides the row when there is no text view or no
	 * e-mail.
	 */
	static void setTextOrHide(Activity activity, LinearLayout row, TextView emailView) {
		String email = (emailView == null) ? null : LicenseManager.getSecondaryName(activity);
		if (email == null || email.length() == 0) {
			row.setVisibility(View.GONE);
		} else {
			emailView.setText(email);
			row.setVisibility(View.VISIBLE);
		}
	}

	static void openSingleAppUrl(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.single_app_url))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.error_browser_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	static void openStorePage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getString(R.string.single_app_package)));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.error_market_not_found, Toast.LENGTH_SHORT).show();
		}
	}
}
