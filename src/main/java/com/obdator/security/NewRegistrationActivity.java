/*
 * Shows the current license state on the registration screen. It refreshes that state on resume
 * and again after a keycode activation. self reads the key, secondary name, license type and days
 * left from LicenseManager, fills the keycode, email, product and days-left views, and hides the
 * activate button and its caption only for a complete package. The inherited activation flow calls
 * onPostActivation, which reruns the same refresh so a new key shows without leaving the screen.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

public class NewRegistrationActivity extends KeycodeActivationActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_registration);

		View activateButton = findViewById(R.id.regActivateButton);
		// The listener is given this activity so its clicks can drive the activation flow
		// inherited from KeycodeActivationActivity.
		activateButton.setOnClickListener(new RegistrationMenuClickListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The license can change while the screen is in the background, so every resume rebuilds
		// all fields.
		self();
	}
	
	@Override
	protected void onPostActivation(){
	    self();
	}
	
	private void self(){	
		if (LicenseManager.isCompletePackage(this)) {
			findViewById(R.id.regActivateButton).setVisibility(View.GONE);
			findViewById(R.id.regActivateButtonText).setVisibility(View.GONE);
		} else {
			findViewById(R.id.regActivateButton).setVisibility(View.VISIBLE);
			findViewById(R.id.regActivateButtonText).setVisibility(View.VISIBLE);
		}		
		TextView keycodeText = (TextView) findViewById(R.id.regKeycodeText);
		String license = LicenseManager.getLicenseKey(this);
		// A stored key is split into five groups of four characters, so 12345678901234567890 shows
		// as 1234-5678-9012-3456-7890; the substrings need at least 20 characters.
		if (license == null || license.equals(""))
			keycodeText.setText(R.string.activation_no_product_key);
		else
			keycodeText.setText(String.format("%s-%s-%s-%s-%s", 
					license.substring(0,4), 
					license.substring(4,8), 
					license.substring(8,12), 
					license.substring(12,16), 
					license.substring(16,20)));

		TextView emailText = (TextView) findViewById(R.id.regEmailAddressText);
		String secondaryName = LicenseManager.getSecondaryName(this);
		emailText.setText(secondaryName);

		Integer daysLeft = LicenseManager.getDaysLeft(getApplicationContext());
		LicenseType license2 = LicenseManager.getLicenseType(this);
		TextView productText = (TextView) findViewById(R.id.regProductText);
		TextView daysLeftText = (TextView) findViewById(R.id.regDaysLeft);
		// Expired shows the same basic product title as Free, but it still gets the subscription
		// days-left line.
		if (license2 == LicenseType.Trial) {
			productText.setText(R.string.activity_title_trial);
			daysLeftText.setText(this.getString(R.string.days_left_in_free_trial) + ": " + daysLeft);
		} else if(license2 == LicenseType.Free){
			productText.setText(R.string.webroot_mobile_security_basic);
			daysLeftText.setText(R.string.registration_free_no_expiration);
		} else {
			if (license2 == LicenseType.Complete) { 
				productText.setText(R.string.activity_title_complete);		
			} else if (license2 == LicenseType.Expired) {
				productText.setText(R.string.webroot_mobile_security_basic);		
			} else {
				productText.setText(R.string.webroot_mobile_security);		
			}
			daysLeftText.setText(this.getString(R.string.days_left_in_subscription) + ": " + daysLeft);
		}
		
		// Grace period hides the days line. Positive days with a managed key replace it with the
		// active-status text, which is hidden again for Free. Every other case shows the days text
		// set above.
		int viz = View.GONE;
		
		if(BillingRegistry.isInGracePeriod(this)) {
			viz = View.GONE;
		} else if(hasActiveSubscription(daysLeft)) {
			viz = View.VISIBLE;
			daysLeftText.setText(R.string.main_subscription_status_active);
			if(license2 == LicenseType.Free)
				viz = View.GONE;
		} else
			viz = View.VISIBLE; 
		
		daysLeftText.setVisibility(viz);
	}
	
	private boolean hasActiveSubscription(Integer daysLeft){
		boolean active = false;
		try{
			// Unboxing a null daysLeft throws NullPointerException, which the catch absorbs,
			// leaving the result false.
			active = daysLeft > 0 && LicenseManager.isManagedKey(this);
		}catch(Exception ex){} // note: integer will throw a null pointer upon cast of a null member
		return active;
	}
}
