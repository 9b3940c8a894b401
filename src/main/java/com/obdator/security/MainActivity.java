/*
 * Home screen: inflates the main layout, lets StoreHelper fill in or hide the email row, and
 * attaches a click listener each to the link and the button.
 */
package com.obdator.security;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class MainActivity extends SecureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_new);
		StoreHelper.setTextOrHide(this, (LinearLayout)findViewById(R.id.viewgroup_email), (TextView)findViewById(R.id.single_app_email_value));
		findViewById(R.id.link).setOnClickListener(new MainFirstClickListener(this));
		findViewById(R.id.button).setOnClickListener(new MainSecondClickListener(this));
	}
}
