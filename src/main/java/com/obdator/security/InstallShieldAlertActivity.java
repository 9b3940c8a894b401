/*
 * Shows a blocking alert for one installed app that matched the definitions. The package and
 * display names come from intent extras, and the stored match comes from AppMatchStore. The
 * match's category sets the look: yellow status on gray for potentially unwanted apps, red
 * otherwise. It then fills the details box and wires two buttons to quarantine and ignore
 * listeners. The back key is ignored, so the user must press one of the buttons.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.InstalledAppItem;
import com.obdator.security.complete.R;

import java.util.ArrayList;

public class InstallShieldAlertActivity extends StatusActivity {
	static ArrayList activeAlerts = new ArrayList();
	static Object alertLock = new Object();
	String packageName;
	private String packageDisplayName;
	private CustomLayouts.ThreatDetailsBox threatDetailsBox;
	private View.OnClickListener primaryClickListener = new InstallShieldQuarantineListener(
			this);
	private View.OnClickListener secondaryClickListener = new InstallShieldIgnoreListener(
			this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Handler for the second button
		buttons[1].setOnClickListener(secondaryClickListener);
		populateAlert();
	}

	@Override
	protected int onStarted() {
		return 2;
	}

	/**
	 * These counts match what populateAlert fills in: buttons[0], buttons[1] and checkboxes[0].
	 */
	@Override
	protected int getButtonCount() {
		return 2;
	}

	@Override
	protected int getCheckboxCount() {
		return 1;
	}

	@Override
	public void onBackPressed() {
		// Do nothing - the user must choose
	}

	private void populateAlert() {
		// Any NullPointerException while filling in the alert finishes the activity instead of
		// leaving a partial alert. Missing intent extras or a package with no stored match lead
		// here.
		try {
			packageDisplayName = getIntent().getExtras().getString(
					"packageDisplayName");
			packageName = getIntent().getExtras().getString("packageName");

			InstalledAppItem installedAppItem = AppMatchStore.getById(this,
					packageName);
			if (installedAppItem == null) {
				this.finish();
			}
			DefinitionCategoryEnum packageCategory = installedAppItem
					.getDefMetadata(this).getCategory();
			if (packageCategory.isPUA()) {
				this.statusImage.setImageResource(R.drawable.statusyellow);
				this.getWindow().setBackgroundDrawableResource(
						R.drawable.bggradient_gray);
			} else {
				this.statusImage.setImageResource(R.drawable.statusred);
				this.getWindow().setBackgroundDrawableResource(
						R.drawable.bggradient_red);
			}

			statusText.setText(R.string.alert_install_shield_status);
			statusLines[0].setText(R.string.alert_install_shield_line1);
			// Only the first status line carries text, so the second is hidden.
			statusLines[1].setVisibility(View.GONE);

			// Set extra details
			((TableRow) findViewById(R.id.exThreatDetailsRow))
					.setVisibility(View.VISIBLE);
			threatDetailsBox = (CustomLayouts.ThreatDetailsBox) findViewById(R.id.exThreatDetailsBox);
			threatDetailsBox
					.setDetails(
							packageDisplayName,
							installedAppItem.getDefMetadata(this).getName(),
							ThreatItemDetailsActivity.getCategoryName(this,
									packageCategory),
							ThreatItemDetailsActivity
									.getCategoryDescription(this,
											packageCategory),
							this.expandListener);

			buttons[0].setText(R.string.alert_install_shield_button1);
			buttons[0].setOnClickListener(primaryClickListener);
			buttons[0].setVisibility(View.VISIBLE);
			buttons[1].setText(R.string.alert_install_shield_button2);
			buttons[1].setVisibility(View.VISIBLE);
			checkboxes[0].setText(R.string.alert_install_shield_checkbox1);
			checkboxes[0].setVisibility(View.VISIBLE);
			checkboxes[0].setChecked(false);
		} catch (NullPointerException e) {
			this.finish();
		}
	}
}
