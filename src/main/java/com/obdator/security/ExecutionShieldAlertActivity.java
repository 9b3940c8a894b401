/*
 * Alert for a detected installed app. It reads the "packageName" extra, looks the app up in
 * AppMatchStore, shows yellow for PUA categories and red otherwise, logs the detection, fills the
 * ThreatDetailsBox, and wires quarantine and ignore listeners. setupAlert runs in onCreate and
 * again in onResume, and onNewIntent replaces the intent so a reused instance shows the newest
 * package. Any NullPointerException during setup finishes the activity.
 */
package com.obdator.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.InstalledAppItem;
import com.obdator.security.complete.R;

public class ExecutionShieldAlertActivity extends StatusActivity {

	/**
	 * Last package logged, compared without regard to case, so repeated setups for the same
	 * package log only once.
	 */
	String lastPackageName;

	@Override
	public void onBackPressed() {
		// Back button is ignored while the alert is shown
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first intent and onResume would
		// show the old package.
		setIntent(intent);
	}
	@Override
	protected int getButtonCount() { 
		return 2; 
	}
	@Override
	protected int getCheckboxCount() {
		return 1; 
	}
	@Override
	protected int onStarted() {
		return 2;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttons[1].setOnClickListener(secondaryListener);
		setupAlert();
	}

	@Override
	public void onResume() {

		super.onResume();

		// The ignore listener is attached on each resume together with a full setupAlert.
		buttons[1].setOnClickListener(secondaryListener);
		setupAlert();

	}

	private View.OnClickListener primaryListener = new ExecutionShieldQuarantineListener(this);
	private View.OnClickListener secondaryListener = new ExecutionShieldIgnoreListener(this);

	private void setupAlert() {
		try{
			InstalledAppItem app = AppMatchStore.getById(this, getIntent().getExtras().getString("packageName"));
	
			if(app == null) {
				finish();
			}
	
			DefinitionCategoryEnum category = app.getDefMetadata(this).getCategory();
	
			if (category.isPUA()) {
				statusImage.setImageResource(R.drawable.statusyellow);
				this.getWindow().setBackgroundDrawableResource(R.drawable.bggradient_gray);
			} else {
				statusImage.setImageResource(R.drawable.statusred);
				this.getWindow().setBackgroundDrawableResource(R.drawable.bggradient_red);
			}
	
			// Only report this detection if the package differs from the last one shown
			String pkg = getIntent().getExtras().getString("packageName");
			String appName = getIntent().getExtras().getString("packageDisplayName");
	
			// For example, onCreate followed by onResume for "a.b" logs once; the second pass sees
			// the same name and skips. A new intent for another package logs again.
			if (lastPackageName == null || !lastPackageName.equalsIgnoreCase(pkg)) {
				ActivityReporter.logThreatQuarantined(getApplicationContext(), appName, pkg, category); 
			}
	
			lastPackageName = pkg;
	
			statusText.setText(R.string.alert_execution_shield_status);
			statusLines[0].setText(R.string.alert_execution_shield_line1);
			statusLines[1].setVisibility(View.GONE);
	
			buttons[0].setText(R.string.alert_execution_shield_button1);
			buttons[0].setOnClickListener(primaryListener);
			buttons[0].setVisibility(View.VISIBLE);
	
			buttons[1].setText(R.string.alert_execution_shield_button2);
			buttons[1].setVisibility(View.VISIBLE);
	
			checkboxes[0].setText(R.string.alert_execution_shield_checkbox1);
			checkboxes[0].setVisibility(View.VISIBLE);
			checkboxes[0].setChecked(false);
	
			((TableRow)this.findViewById(R.id.exThreatDetailsRow)).setVisibility(View.VISIBLE);
	
			((CustomLayouts.ThreatDetailsBox)findViewById(R.id.exThreatDetailsBox)).setDetails(
					appName,
					app.getDefMetadata(this).getName(),
					ThreatItemDetailsActivity.getCategoryName(this, category),
					ThreatItemDetailsActivity.getCategoryDescription(this, category),
					expandListener);
	
			// Checks again that the package is still in AppMatchStore after the views are filled,
			// and closes the alert if it has gone.
			if(AppMatchStore.getById(this, lastPackageName) == null) {
				finish();
			}
		} catch(NullPointerException err){
			// A missing extras bundle, app or definition metadata all end here, and the alert
			// closes.
			finish();
		}
	}
}
