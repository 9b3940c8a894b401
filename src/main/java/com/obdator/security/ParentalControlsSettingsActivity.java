/*
 * Shows whether parental controls are on and lets the user switch them after a password check. The
 * enabled flag lives in the PREF_PARENTAL_CONTROLS_ENABLED preference and defaults to off.
 * onStarted reads it and sets the status icon, text, toggle label and window background. Password
 * results arrive through onResult, which flips the flag according to the toggle's current label
 * and then calls onStarted again so the screen matches the stored value.
 */
package com.obdator.security;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.complete.R;

public class ParentalControlsSettingsActivity extends SecureActivity implements
		ResultCallback {
	private Button homeButton;
	private ImageView statusImage;
	private TextView statusText;
	private Button toggleButton;
	private TextView helpText;
	private TableLayout statusTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default background before the layout exists; onStarted replaces it with the
		// gray one when controls are disabled.
		getWindow().setBackgroundDrawable(
				this.getResources().getDrawable(R.drawable.bggradient));
		setContentView(R.layout.parental_controls_settings);

		this.homeButton = (Button) this
				.findViewById(R.id.parentalControlsSettingsHome);
		this.statusImage = (ImageView) this
				.findViewById(R.id.parentalControlsSettingsStatusImage);
		this.statusText = (TextView) this
				.findViewById(R.id.parentalControlsSettingsStatusText);
		this.toggleButton = (Button) this
				.findViewById(R.id.toggleParentalControlsButton);
		this.helpText = (TextView) this
				.findViewById(R.id.parentalControlsSettingsHelp);

		this.homeButton.setOnClickListener(new FinishActivityListener(this));
		this.toggleButton.setOnClickListener(new ToggleClickListener(this));
		this.helpText.setOnClickListener(new OpenUrlListener(this, "parental_controls.htm"));

		this.onStarted();

		this.statusTable = (TableLayout) this
				.findViewById(R.id.parentalControlsSettingsStatus);
		this.statusTable.bringToFront();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the preference on every resume so a stored change is shown; on first launch
		// onStarted therefore runs twice.
		this.onStarted();
	}

	private void onStarted() {
		boolean grayBackground = false;

		if (ParentalControlsSettingsActivity.isEnabled(this)) {
			this.statusImage.setImageResource(R.drawable.statusgreen_sm);
			this.statusText.setText(R.string.parental_controls_status_ok);
			this.toggleButton.setText(R.string.turn_off);
		} else {
			this.statusText.setText(R.string.parental_controls_status_disabled);
			this.statusImage.setImageResource(R.drawable.statusyellow_sm);
			this.toggleButton.setText(R.string.turn_on);
			grayBackground = true;
		}

		if (grayBackground) {
			getWindow().setBackgroundDrawable(
					this.getResources().getDrawable(R.drawable.bggradient_gray));
		} else {
			getWindow().setBackgroundDrawable(
					this.getResources().getDrawable(R.drawable.bggradient));
		}
	}

	/**
	 * Writes only when the value differs from what is stored, so a repeated request leaves the
	 * preference untouched.
	 */
	private static void setEnabled(Context context, boolean enabled) {
		if (enabled != isEnabled(context)) {
			PrefsStore.setBooleanPref(context,
					"PREF_PARENTAL_CONTROLS_ENABLED", enabled);
		}
	}

	private static boolean isEnabled(Context context) {
		return PrefsStore.getBooleanPref(context,
				"PREF_PARENTAL_CONTROLS_ENABLED", false);
	}

	@Override
	public void onResult(boolean correctPassword) {
		if (!correctPassword) {
			Toast.makeText(this,
					this.getResources().getString(R.string.password_incorrect),
					Toast.LENGTH_SHORT).show();

			PasswordCheckTask.showPasswordDialog(this, this, this, true, false);
		} else {
			if (this.toggleButton.getText().toString().compareTo(
					this.getString(R.string.turn_off)) == 0) {
				ParentalControlsSettingsActivity.setEnabled(this, false);
			} else if (this.toggleButton.getText().toString().compareTo(
					this.getString(R.string.turn_on)) == 0) {
				ParentalControlsSettingsActivity.setEnabled(this, true);
			}

			this.onStarted();
		}
	}
}
