/*
 * Builds the security dashboard: a breadcrumb header, two arrow boxes that open the antivirus and
 * secure-browsing screens, and a status band with per-area callout badges coloured by counted
 * gaps. onCreate inflates the layout and wires the fixed parts once. onResume recomputes the
 * status through updateStatus and then registers scanStateReceiver for the scan-state broadcast.
 * onPause unregisters that same receiver, so the two calls must stay paired across each
 * resume/pause cycle.
 */
package com.obdator.security;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.obdator.security.complete.R;

public class NewSecurityActivity extends SecureActivity {
	/**
	 * Created once per activity instance and handed this activity, so the same object is
	 * registered in onResume and unregistered in onPause.
	 */
	private final ScanStateReceiver scanStateReceiver = new ScanStateReceiver(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_security_main);
		this.onStarted();
		this.setupArrowBoxes();

	}

	@Override
	protected void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// relies on onResume having registered it first.
		unregisterReceiver(scanStateReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.updateStatus();
		this.registerReceiver(this.scanStateReceiver, new IntentFilter(
				"com.obdator.security.action.SCAN_STATE_CHANGED"));
	}

	private void onStarted() {
		CustomLayouts.BreadCrumbs bread = (CustomLayouts.BreadCrumbs) this
				.findViewById(R.id.secTopBand);
		bread.setCrumb(R.string.sec_bread_crumb, R.drawable.ic_menu_home,
				this.createFinishListener());
	}

	/**
	 * Picks the worst state across both areas. Red comes only from protection gaps that include
	 * non-PUA threats, Yellow from any other gap, and Green when both counts are zero. For
	 * example, 3 protection gaps with 0 non-PUA threats and 2 browsing gaps give Yellow, with
	 * badges showing 3 and 2.
	 */
	final void updateStatus() {
		AppTheme color = AppTheme.Green;

		CustomLayouts.CalloutBadge badge = (CustomLayouts.CalloutBadge) this
				.findViewById(R.id.secAvProtectionCalloutBadge);

		int siCount = ColorTheme.countProtectionGaps(this);
		int siNonPuaCount = ColorTheme.countNonPuaThreats(this);

		if (siCount > 0) {
			if (siNonPuaCount > 0) {
				color = AppTheme.Red;
				badge.setColor(CalloutColor.Red);
			} else {
				color = AppTheme.Yellow;
				badge.setColor(CalloutColor.Yellow);
			}

			badge.setText("" + siCount);
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}

		badge = (CustomLayouts.CalloutBadge) this
				.findViewById(R.id.secSecureBrowsingCalloutBadge);
		siCount = ColorTheme.countSecureBrowsingGap(this);

		if (siCount > 0) {
			// Browsing gaps may raise Green to Yellow but never lower an earlier Red.
			if (color == AppTheme.Green) {
				color = AppTheme.Yellow;
			}

			badge.setText("" + siCount);
			badge.setColor(CalloutColor.Yellow);
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}

		int statusDrawable;
		int status;

		switch (color) {
		case Green:
			status = R.string.sec_status_ok;
			statusDrawable = R.drawable.statusgreen;
			break;
		case Yellow:
			statusDrawable = R.drawable.statusyellow;
			status = R.string.sec_status_warning;
			break;
		case Red:
			statusDrawable = R.drawable.statusred;
			status = R.string.sec_status_critical;
			break;
		default:
			status = R.string.sec_status_ok;
			statusDrawable = R.drawable.statusgreen;
			break;
		}

		CustomLayouts.StatusBand status_band = (CustomLayouts.StatusBand) findViewById(R.id.secStatusBand);
		status_band.setStatusResources(statusDrawable, R.string.sec_title,
				status);

		this.applyBackground();
	}

	private void setupArrowBoxes() {
		CustomLayouts.ArrowBox arrowBox = (CustomLayouts.ArrowBox) this
				.findViewById(R.id.secAvProtectionBox);
		arrowBox.setContentResources(R.string.sec_antivirus_box_title,
				R.string.sec_antivirus_box_detail,
				this.createLaunchListener(NewAvProtectionActivity.class));

		arrowBox = (CustomLayouts.ArrowBox) this
				.findViewById(R.id.secSecureBrowsingBox);
		arrowBox.setContentResources(R.string.sec_secureweb_box_title,
				R.string.sec_secureweb_box_detail,
				this.createLaunchListener(NewSecureBrowsingActivity.class));
	}
}
