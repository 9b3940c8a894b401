package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.obdator.engine.ScanEngineApi;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.CustomLayouts.ButtonBar;
import com.obdator.security.CustomLayouts.CalloutBadge;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.CustomLayouts.ToggleBox;
import com.obdator.security.complete.R;

/**
 * NewSecureBrowsingActivity is the main class associated with the secure
 * browsing functionality. This displays a band of available options/actions
 * the user can execute, in addition to general feature status information.
 */
public class NewSecureBrowsingActivity extends SecureActivity {
	/**
	 * Assigned in setupBlockThreatsToggle, so onStarted depends on onCreate having run first.
	 */
	ToggleButton browsingToggle = null;

    /**
     * Class-specific onCreate method, called whenever the screen is created.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_secure_browsing_main);
	    setupTopBand();
	    setupBlockThreatsToggle();
	    setupButtonBar();
	}

    /**
     * Class-specific onResume method, called whenever the screen
     * is detected as in focus.
     */
	@Override
	protected void onResume() {
		super.onResume();
	    // Re-reads status and the toggle on every resume, so changes made elsewhere show up.
	    onStarted();
	}

    /**
     * Refreshes settings and updates the display.
     */
	final void onStarted() {
		updateStatus();
		// The toggle mirrors the stored preference rather than keeping its own state.
		browsingToggle.setChecked(PrefsStore.getBooleanPrefOrDefault( this, "PREF_SHIELDS_SECURE_BROWSING" ) );
	}

    /**
     * Sets up the breadcrumb band in the activity.
     */
    private void setupTopBand() {
	    BreadCrumbs breadCrumbs = (BreadCrumbs) findViewById(R.id.secbTopBand);
	    breadCrumbs.setCrumb(R.string.secureweb_bread_crumb, R.drawable.ic_menu_back, createFinishListener());
    }

    /**
     * Sets up the status heading based on statistics returned
     * from the ColorTheme class.
     */
	private void updateStatus() {
	    AppTheme statusColor = AppTheme.Green;
	    CalloutBadge blockKnownThreatsBadge = (CalloutBadge) findViewById(R.id.secbBlockKnownThreatsCalloutBadge);
	    int secureBrowsingGap = ColorTheme.countSecureBrowsingGap(this);
	    
	    // Any gap turns the status yellow and shows the gap count in the badge. A zero gap hides
	    // the badge.
	    if(secureBrowsingGap > 0) {
	    	statusColor = AppTheme.Yellow;
	    	blockKnownThreatsBadge.setText("" + secureBrowsingGap);
	    	blockKnownThreatsBadge.setColor(CalloutColor.Yellow);
	    	blockKnownThreatsBadge.setVisibility(View.VISIBLE);
	    } else {
	    	blockKnownThreatsBadge.setVisibility(View.GONE);
	    }
	    
	    int statusTextResource = R.string.secureweb_status_ok;
	    int statusImageResource = R.drawable.statusgreen;
	    
		switch(statusColor){
			case Green:
			    statusTextResource = R.string.secureweb_status_ok;
			    statusImageResource = R.drawable.statusgreen;
			    break;
			case Yellow:
			    statusTextResource = R.string.secureweb_status_warning;
			    statusImageResource = R.drawable.statusyellow;
				break;
			case Red:
				statusTextResource = R.string.secureweb_status_critical;
				statusImageResource = R.drawable.statusred;
			    break;
			default:
			    statusTextResource = R.string.secureweb_status_ok;
			    statusImageResource = R.drawable.statusgreen;
				break;
		}
		
		StatusBand statusBand = (StatusBand)findViewById(R.id.secbStatusBand);
		statusBand.setStatusResources(statusImageResource, R.string.secureweb_title, statusTextResource);
		applyBackground();        
	}
	
    /**
     * Tries to resolve whether or not the current device
     * supports stock browser redirection.
     */
	private static boolean hasStockBrowser(Context ctx) {
		boolean result = false;
		// On SDK levels above 22 this always returns false. At or below 22, any one of the listed
		// packages is enough.
		if( Build.VERSION.SDK_INT <= 22 ) { // Build.VERSION_CODES.LOLLIPOP_MR1
			if (ScanEngineApi.isPackageInstalled(ctx, "com.android.browser"))
				result = true;
			if (ScanEngineApi.isPackageInstalled(ctx, "com.google.android.browser"))
				result = true;
			if (ScanEngineApi.isPackageInstalled(ctx, "com.sec.android.app.sbrowser"))
				result = true;
			if (ScanEngineApi.isPackageInstalled(ctx, "com.htc.sense.browser"))
				result = true;
			if (ScanEngineApi.isPackageInstalled(ctx, "com.android.chrome")) {
				result = true;
			}
		}
	    return result;
	}
	
    /**
     * Sets up the "Block Malicious Websites" toggle.
     */
	private void setupBlockThreatsToggle() {
	    ToggleBox blockThreatsToggleBox = (ToggleBox) findViewById(R.id.secbBlockKnownThreatsBox);
	    browsingToggle = (ToggleButton) blockThreatsToggleBox.findViewById(R.id.tbToggleButton);
	    // Without a stock browser, the toggle is hidden and tapping the box opens createDialog.
	    // Otherwise a tap on the toggle stores its new state and refreshes the status.
	    if( !hasStockBrowser(this) ) {
	    	browsingToggle.setVisibility(View.GONE);
	    	View.OnClickListener dialogListener = new View.OnClickListener() {
						public void onClick(View v) {
							createDialog();
						}
					};
	    	blockThreatsToggleBox.setToggleResources(R.string.secureweb_block_threats_box_title,
					R.string.secureweb_block_threats_box_detail_disabled, 
					dialogListener);
	    	// The toggle is hidden, so the box itself takes the tap.
	    	blockThreatsToggleBox.setOnClickListener(dialogListener);
	    } else {
	    	blockThreatsToggleBox.setToggleResources(R.string.secureweb_block_threats_box_title,
	    			R.string.secureweb_block_threats_box_detail, 
	    			new View.OnClickListener() {
	    				public void onClick(View v) {
	    					PrefsStore.setBooleanPref(NewSecureBrowsingActivity.this, "PREF_SHIELDS_SECURE_BROWSING", browsingToggle.isChecked());
	    					onStarted();
	    				}
	    			});
	    }
	}
	
	/**
	 * Tells the user that blocking malicious sites needs a stock browser, which this device lacks.
	 */
	void createDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.info);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setMessage(R.string.secureweb_no_stock_browser_message);
		alert.setPositiveButton(R.string.ok, null);
		alert.show();
	}

	/**
     * Sets up the button banner found on the UI.
     */
	private void setupButtonBar() {
		ButtonBar blockThreatsButtonbar = (ButtonBar) findViewById(R.id.secbButtonBar);
		// Slots are numbered 1 to 4. Slots 2 and 3 are given no text id and a null listener.
		blockThreatsButtonbar.configureButtonResource(1, R.string.secureweb_btn_ignored_websites, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewSecureBrowsingActivity.this, NewIgnoreListViewActivity.class).putExtra("urlIgnoreList", true));
			}
		});
		blockThreatsButtonbar.configureButtonResource(2, 0, null);
		blockThreatsButtonbar.configureButtonResource(3, 0, null);
		blockThreatsButtonbar.configureButtonResource(4, R.string.secureweb_btn_help, createEulaListener(this, R.string.secure_browsing_settings_how_does_this_work_again_title, R.string.secure_browsing_settings_how_does_this_work_again));
	}
}
