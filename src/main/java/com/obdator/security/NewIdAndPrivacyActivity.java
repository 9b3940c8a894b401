/*
 * Hub screen for identity and privacy: three arrow boxes launch the LDP, call blocking and app
 * inspector screens. onCreate binds the boxes once. Each resume calls onStarted, which first
 * updates the status band and callout badges from ColorTheme gap counts. It then hides boxes
 * according to build flags, the license type and whether telephony is available. Only the license
 * switch ever makes a box visible, and only the App Inspector box. The other rules can only hide
 * boxes.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;

import com.obdator.security.complete.R;

public class NewIdAndPrivacyActivity extends SecureActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_id_and_privacy_main);
        setupTopBand();
        setupArrowBoxes();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		onStarted();
	}
	
	private void onStarted()
	{
		// The status band runs first because it sets the badges. The visibility rules after it can
		// still hide a badge, for example the App Inspector badge when telephony is missing.
		updateStatusBand();
		
		// if flag is set, disable LDP option
		if (BuildOptions.getBoolean(this, "hideFeatureLDP"))
		{
			// Build flags only ever set these boxes to GONE. Nothing in this class makes them
			// visible again.
			findViewById(R.id.inpLdpBox).setVisibility(View.GONE);
		}
		// if flag is set, disable Call Blocking/SMSBlocking option
		if (BuildOptions.getBoolean(this, "hideFeatureCallSMSBlock"))
		{
			findViewById(R.id.inpCallBlockingBox).setVisibility(View.GONE);
		}
		// Get the license type and update the menu accordingly
		switch (LicenseManager.getLicenseType(this))
		{
			// Paid, Complete and Trial licenses show the App Inspector box. Any other license type
			// hides both the box and its badge.
			case Paid:
			case Complete:
			case Trial:
				findViewById(R.id.inpAppInspectorBox).setVisibility(View.VISIBLE);
				break;
			
			default:
				findViewById(R.id.inpAppInspectorBox).setVisibility(View.GONE);
				findViewById(R.id.inpAppInspectorCalloutBadge).setVisibility(View.GONE);
				break;
		}
		// if call blocking is not supported then hide the option
		if (!AccountProvider.isTelephonyAvailable(this))
		{
			// Without telephony, the call blocking box is hidden whatever the build flag says. The
			// App Inspector badge is hidden as well.
			findViewById(R.id.inpCallBlockingBox).setVisibility(View.GONE);
			findViewById(R.id.inpAppInspectorCalloutBadge).setVisibility(View.GONE);
		}
		
	}
	
    private void setupTopBand() {
    	CustomLayouts.BreadCrumbs topBand = (CustomLayouts.BreadCrumbs) findViewById(R.id.inpTopBand);
    	topBand.setCrumb(R.string.idnprivacy_bread_crumb, R.drawable.ic_menu_home, createFinishListener());
	}
    
    private void updateStatusBand() {
    	// status starts as Green, and the gap checks below can only move it to Yellow.
    	AppTheme status = AppTheme.Green;
    	int message;
    	int resource;
    	
	    // Look for gaps and update the status
		CustomLayouts.CalloutBadge calloutBadge = (CustomLayouts.CalloutBadge) findViewById(R.id.inpLdpCalloutBadge);
		// With 2 device gaps, the LDP badge shows "2" in yellow, becomes visible, and the status
		// turns Yellow. With 0 gaps the badge is set to GONE.
		int deviceGaps = ColorTheme.countDeviceGaps(this);
    	if (deviceGaps > 0) {
    		
    		status = AppTheme.Yellow;
    		calloutBadge.setText("" + deviceGaps);
    		calloutBadge.setColor(CalloutColor.Yellow);
			calloutBadge.setVisibility(View.VISIBLE);
			
    	} else {
    		calloutBadge.setVisibility(View.GONE);
    	}

	    // Look for gaps and update the status
		calloutBadge = (CustomLayouts.CalloutBadge) findViewById(R.id.inpCallBlockingCalloutBadge);
		// Reserved gaps drive the call blocking badge the same way. Either count above zero makes
		// the status Yellow, for example 0 device gaps with 1 reserved gap.
		int reservedGaps = ColorTheme.countReservedGaps(this);
    	if (reservedGaps > 0) {
    		status = AppTheme.Yellow;
    		calloutBadge.setText("" + reservedGaps);
    		calloutBadge.setColor(CalloutColor.Yellow);
			calloutBadge.setVisibility(View.VISIBLE);
    	} else {
    		calloutBadge.setVisibility(View.GONE);
    	}
    	
		// Hide the AppInspector badge
		calloutBadge = (CustomLayouts.CalloutBadge) findViewById(R.id.inpAppInspectorCalloutBadge);
		// The App Inspector badge is always hidden here, whatever the counts are.
		calloutBadge.setVisibility(View.GONE);

		// Maps the status to an icon and a message. default shares the Green branch, so every path
		// assigns both locals before they are used.
		switch (status)
		{
			case Green:
			default:
		    	resource = R.drawable.statusgreen;
				message = R.string.idnprivacy_status_ok;
				break;
		
			case Yellow:
		    	resource = R.drawable.statusyellow;
				message = R.string.idnprivacy_status_warning;
				break;
				
			case Red:
		    	resource = R.drawable.statusred;
				message = R.string.idnprivacy_status_critical;
				break;
		}
    	

    	CustomLayouts.StatusBand statusBand = (CustomLayouts.StatusBand) findViewById(R.id.inpStatusBand);
    	statusBand.setStatusResources(resource, R.string.idnprivacy_title, message);
    	applyBackground();
    }

    // Initialize the arrow boxes
    private void setupArrowBoxes()
    {
    	// Bound once in onCreate. Each box gets a listener from createLaunchListener for its
    	// target screen.
    	CustomLayouts.ArrowBox arrowBox = (CustomLayouts.ArrowBox) findViewById(R.id.inpLdpBox);
    	arrowBox.setContentResources(R.string.idnprivacy_ldp_box_title, R.string.idnprivacy_ldp_box_detail,
    			createLaunchListener(NewLdpActivity.class));

    	arrowBox = (CustomLayouts.ArrowBox) findViewById(R.id.inpCallBlockingBox);
    	arrowBox.setContentResources(R.string.idnprivacy_smsblocking_box_title, R.string.idnprivacy_smsblocking_box_detail,
    			createLaunchListener(NewCallBlockingActivity.class));
    	
    	arrowBox = (CustomLayouts.ArrowBox) findViewById(R.id.inpAppInspectorBox);
    	arrowBox.setContentResources(R.string.idnprivacy_appinspector_box_title, R.string.idnprivacy_appinspector_box_detail,
    			createLaunchListener(NewAppInspectorActivity.class));
    }

}
