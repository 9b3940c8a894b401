/*
 * Alert shown for a dialled number. It reads the number from the "numberDialed" extra, shows a red
 * status with the number formatted into the status text, and gives its two buttons close and allow
 * listeners that receive this activity. Back presses are swallowed, so the user can leave only
 * through the buttons.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;

import com.obdator.security.complete.R;

public class DialerShieldAlertActivity extends StatusActivity {
	
	String dialedNumber;
	/**
	 * The listeners are built at field initialisation with this, before onCreate runs, and are
	 * only attached in setupAlert.
	 */
	View.OnClickListener firstButtonListener = new DialerShieldCloseListener(this);
	View.OnClickListener secondButtonListener = new DialerShieldAllowListener(this);

	@Override
	protected int getButtonCount() { 
		return 2; 
	}
	@Override
	protected int getCheckboxCount() {
		return 0; 
	}
	@Override
	protected int onStarted() {
		return 1;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAlert();
	}
	@Override
	public void onBackPressed() {
		// Back button is ignored while the alert is shown
	}
	private void setupAlert() {

		Bundle extras = getIntent().getExtras();
		// With no extras there is nothing to show, so the activity finishes without filling any
		// views.
		if(extras == null) {
			Logger.error("MobileGuard", "DialerShieldAlertActivity.setupAlert extras bundle is null. Bailing out without an alert...");
			finish();
		} else {
			dialedNumber = extras.getString("numberDialed");
			statusImage.setImageResource(R.drawable.statusred);
			this.getWindow().setBackgroundDrawableResource(R.drawable.bggradient_red);
			// The number fills the format placeholder; if the extra is missing it is null, which
			// String.format prints as "null".
			statusText.setText(String.format(getResources().getString(R.string.alert_dialer_shield_status), dialedNumber));
			statusLines[0].setText(R.string.alert_dialer_shield_line1);
			buttons[0].setText(R.string.alert_dialer_shield_button1);
			buttons[0].setVisibility(View.VISIBLE);
			buttons[0].setOnClickListener(firstButtonListener);
			buttons[1].setText(R.string.alert_dialer_shield_button2);
			buttons[1].setOnClickListener(secondButtonListener);
			buttons[1].setVisibility(View.VISIBLE);
		}
	}

}
