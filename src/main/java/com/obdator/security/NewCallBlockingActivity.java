/*
 * Settings screen for call and SMS blocking: it has toggle boxes bound to listeners, button-bar
 * links to the block list and block log, and a help entry.
 * AndroidVersions.isFullCallBlockingSupported decides which title and detail strings are used and
 * whether the detect-from-blocked box is shown. onCreate builds the boxes and stores their toggle
 * buttons. onResume then calls onStarted, which sets each toggle's checked state from a boolean
 * preference in PrefsStore. Because onStarted uses the stored toggles, setupToggleBoxes must run
 * before it.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.obdator.security.complete.R;

public class NewCallBlockingActivity extends SecureActivity
{
	// Toggles
	ToggleButton blockCallersToggle = null;
	ToggleButton blockUnknownToggle = null;
	ToggleButton blockMaliciousLinksToggle = null;
	/**
	 * Stays null when full call blocking is supported, because its box is then hidden and never
	 * bound.
	 */
	ToggleButton detectFromBlockedToggle = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_call_blocking_main);
        setupTopBand();
        setupToggleBoxes();
        setupButtonBar();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		onStarted();
	}
	
	/**
	 * Runs on every resume, so the toggles match the stored preference values each time the screen
	 * is shown. The status band is also set again here.
	 */
	final void onStarted() {
		setupStatusBand();
        blockCallersToggle.setChecked(PrefsStore.getBooleanPrefOrDefault(this, "PREF_CALL_BLOCKING_ENABLED"));
        blockUnknownToggle.setChecked(PrefsStore.getBooleanPrefOrDefault(this, "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS"));
        blockMaliciousLinksToggle.setChecked(PrefsStore.getBooleanPrefOrDefault(this, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS"));
        // Needed because this toggle is assigned only on devices without full call blocking.
        if (detectFromBlockedToggle != null) {
        	detectFromBlockedToggle.setChecked(PrefsStore.getBooleanPrefOrDefault(this, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS"));
        }
	};
	
	private void setupTopBand()
	{
    	CustomLayouts.BreadCrumbs topBand = (CustomLayouts.BreadCrumbs) findViewById(R.id.ctbTopBand);
    	topBand.setCrumb(R.string.smsblocking_bread_crumb, R.drawable.ic_menu_back, createFinishListener());
	}

    private void setupStatusBand()
    {
    	CustomLayouts.StatusBand statusBand = (CustomLayouts.StatusBand) findViewById(R.id.ctbStatusBand);
    	statusBand.setStatusText(R.drawable.statusinfo, R.string.smsblocking_title, null);
    }

    private void setupToggleBoxes()
    {
	    // This flag is read once and then chooses between each pair of strings below.
	    boolean fullCallBlocking = AndroidVersions.isFullCallBlockingSupported();

    	CustomLayouts.ToggleBox toggleBox = (CustomLayouts.ToggleBox) findViewById(R.id.ctbBlockSpecifiedBox);
    	// Every ToggleBox contains a button with the same id, tbToggleButton, so the lookup is
    	// scoped to the box. A search over the whole activity would return the first match in the
    	// view tree, not this box's button.
    	blockCallersToggle = (ToggleButton) toggleBox.findViewById(R.id.tbToggleButton);
    	toggleBox.setToggleResources(
    	
    			// Title
    			fullCallBlocking
    				? R.string.smsblocking_caller_blocking_box_title
    				: R.string.smsblocking_caller_only_blocking_box_title,
    						
    			// Detail
    			fullCallBlocking
    				? R.string.smsblocking_caller_blocking_box_detail
   					: R.string.smsblocking_caller_only_blocking_box_detail,
    						
    			// Listener
    			new CallBlockingEnabledToggleListener(this));

    	toggleBox = (CustomLayouts.ToggleBox) findViewById(R.id.ctbDetectSmsSpecifiedBox);
    	// Only without full call blocking is the detect-from-blocked box bound and its toggle
    	// stored. Otherwise the box is set to GONE and takes no space.
    	if (!fullCallBlocking)
    	{
        	detectFromBlockedToggle = (ToggleButton) toggleBox.findViewById(R.id.tbToggleButton);
	    	toggleBox.setToggleResources(

	    		// Title
	    		R.string.sms_detection_from_blocked_caller_title,
	    		
	    		// Detail
	    		R.string.sms_detection_from_blocked_caller_detail,
	    		
	    		// Listener
	    		new CallBlockingMsmFromBlockedToggleListener(this));
    	}
    	else
    	{
    		toggleBox.setVisibility(View.GONE);
    	}
    			
    	// This box's title is the same in both modes; only its detail text changes.
    	toggleBox = (CustomLayouts.ToggleBox) findViewById(R.id.ctbBlockUnidentifiedBox);
    	blockUnknownToggle = (ToggleButton) toggleBox.findViewById(R.id.tbToggleButton);
    	toggleBox.setToggleResources(

    		// Title
    		R.string.smsblocking_block_unidentified_box_title,
    		
    		// Detail
    		fullCallBlocking
    			? R.string.smsblocking_block_unidentified_box_detail
    			: R.string.smsblocking_block_caller_unidentified_box_detail,
    		
    		// Listener
    		new CallBlockingUnknownNumbersToggleListener(this));
    
    	toggleBox = (CustomLayouts.ToggleBox) findViewById(R.id.ctbBlockMaliciousSmsBox);
    	blockMaliciousLinksToggle = (ToggleButton) toggleBox.findViewById(R.id.tbToggleButton);
    	toggleBox.setToggleResources(
    		
    		// Title
    		R.string.smsblocking_block_malicious_sms_links,
    		
    		// Detail
    		R.string.smsblocking_block_malicious_sms_links_description,
    		new CallBlockingMaliciousSmsLinksToggleListener(this));
    }

    private void setupButtonBar()
    {
	    // The same support check picks the help dialog's title and message, so the help matches
	    // the wording of the boxes.
	    boolean fullCallBlocking = AndroidVersions.isFullCallBlockingSupported();

    	// Setup the button bar
    	CustomLayouts.ButtonBar buttonBar = (CustomLayouts.ButtonBar) findViewById(R.id.ctbButtonBar);
    	// Slots 1 and 2 open the block list and the block log through createLaunchListener. Slot 3
    	// gets a zero resource and no listener.
    	buttonBar.configureButtonResource(1, R.string.smsblocking_btn_list, createLaunchListener(CallBlockListActivity.class));
    	buttonBar.configureButtonResource(2, R.string.smsblocking_btn_log, createLaunchListener(BlockLogActivity.class));
    	buttonBar.configureButtonResource(3, 0, null);
    	buttonBar.configureButtonResource(4, R.string.smsblocking_btn_help,
    			createEulaListener(
    					this,
    					
						// Title
						fullCallBlocking
							? R.string.call_blocking_settings_how_does_this_work_again_title
							: R.string.call_blocking_sms_settings_how_does_this_work_again_title,

						// Message
						fullCallBlocking
							? R.string.call_blocking_settings_how_does_this_work_again
							: R.string.call_blocking_sms_settings_how_does_this_work_again
    					));
    	
	}
}
