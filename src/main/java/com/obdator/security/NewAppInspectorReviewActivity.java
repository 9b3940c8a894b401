/*
 * Shows a review screen with five audit categories, each with a count and an arrow button that
 * opens that category's audit list. onCreate inflates the layout, sets up the top band, button bar
 * and status band, then stores the five arrow buttons and gives each its own click listener.
 * onResume calls onStarted, which reads four counts from PrefsStore and takes the fifth from the
 * size of the BatteryStats app map. It writes each count into its TextView and shows an arrow only
 * when its count is above zero. The arrow fields are assigned in onCreate, which runs before
 * onResume, so onStarted can use them.
 */
package com.obdator.security;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class NewAppInspectorReviewActivity extends SecureActivity
{
	// Buttons
	private Button canAccessMessagesArrow;
	private Button canCostMoneyArrow;
	private Button canReadIdentityArrow;
	private Button canTrackLocationArrow;
	private Button batteryInfoArrow;
	
	/**
	 * The three band setups run right after setContentView because each one looks up its view in
	 * the layout that was just inflated.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_app_inspector_review);
        setupTopBand();
        setupButtonBar();
        setupStatusBand();
        
        // get the panels and get a handle on the buttons
        canAccessMessagesArrow = (Button)findViewById(R.id.canAccessMessagesDetailsArrow);
        // Each arrow gets its own listener type, built with this activity, so each one opens a
        // different audit list.
        canCostMoneyArrow = (Button)findViewById(R.id.canCostYouMoneyDetailsArrow);
        canReadIdentityArrow = (Button)findViewById(R.id.canReadIdentityInfoDetailsArrow);
        canTrackLocationArrow = (Button)findViewById(R.id.canTrackYourLocationDetailsArrow);
        batteryInfoArrow = (Button)findViewById(R.id.batteryInfoDetailsArrow);
        
        // add listeners to show audit lists
        canAccessMessagesArrow.setOnClickListener(new PrivacyAuditMessagesClickListener(this));
        canCostMoneyArrow.setOnClickListener(new PrivacyAuditMoneyClickListener(this));
        canReadIdentityArrow.setOnClickListener(new PrivacyAuditIdentityClickListener(this));
        canTrackLocationArrow.setOnClickListener(new PrivacyAuditLocationClickListener(this));
        batteryInfoArrow.setOnClickListener(new AuditKeepBatteryClickListener(this));
	}
	
	/**
	 * Counts are read again on every resume, so they are refreshed each time the screen comes back
	 * to the front, for example after an audit list opened from here is closed.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		onStarted();
	}
	
	// Show the count
	private void showCount(int id, int value)
	{
		// Writes the number as text and colours it by value: a count of 3 shows "3" in red, and a
		// count of 0 shows "0" in black.
		TextView text = (TextView)findViewById(id);
		text.setText(String.valueOf(value));
		text.setTextColor((value > 0) ? Color.RED : Color.BLACK);
	}
	
	// Initialize the view
	private void onStarted()
	{
		// Four of the counts come from stored preferences. The battery count is the number of
		// entries in the BatteryStats app map.
		int messageCount = PrefsStore.getMessageAuditCount(this);
		int costMoneyCount = PrefsStore.getMoneyAuditCount(this);
		int readIdentityCount = PrefsStore.getIdentityAuditCount(this);
		int trackLocationCount = PrefsStore.getLocationAuditCount(this);
		int batteryAuditCount = BatteryStats.getAppMap().size();
		
		showCount(R.id.canAccessMessagesCount, messageCount);
		showCount(R.id.canCostYouMoneyCount, costMoneyCount);
		showCount(R.id.canReadIdentityInfoCount, readIdentityCount);
		showCount(R.id.canTrackYourLocationCount, trackLocationCount);
		showCount(R.id.batteryInfoCount, batteryAuditCount);
		
		// An arrow is made visible only when its count is above zero. With a count of 0 it is set
		// to INVISIBLE, which still keeps its space in the layout, so the rows don't shift and no
		// empty list can be opened.
		canAccessMessagesArrow.setVisibility((messageCount > 0) ? View.VISIBLE : View.INVISIBLE);
		canCostMoneyArrow.setVisibility((costMoneyCount > 0) ? View.VISIBLE : View.INVISIBLE);
		canReadIdentityArrow.setVisibility((readIdentityCount > 0) ? View.VISIBLE : View.INVISIBLE);
		canTrackLocationArrow.setVisibility((trackLocationCount > 0) ? View.VISIBLE : View.INVISIBLE);
		batteryInfoArrow.setVisibility((batteryAuditCount > 0) ? View.VISIBLE : View.INVISIBLE);
	}

	private void setupTopBand()
	{
    	// The crumb shows the review title with a back icon, and its listener comes from
    	// createFinishListener.
    	CustomLayouts.BreadCrumbs topBand = (CustomLayouts.BreadCrumbs) findViewById(R.id.ainReviewTopBand);
    	topBand.setCrumb(R.string.appinspector_review_title, R.drawable.ic_menu_back, createFinishListener());
	}
	
    private void setupButtonBar()
    {
    	CustomLayouts.ButtonBar buttonBar = (CustomLayouts.ButtonBar) findViewById(R.id.ainReviewButtonBar);
    	// Slots 1 to 3 are passed a zero resource and a null listener. Only slot 4 is given a
    	// label, the help string, and a listener built by createEulaListener from the help title
    	// and text resources.
    	buttonBar.configureButtonResource(1, 0, null);
    	buttonBar.configureButtonResource(2, 0, null);
    	buttonBar.configureButtonResource(3, 0, null);
    	buttonBar.configureButtonResource(4, R.string.help, createEulaListener(this, R.string.privacy_audit_reviewapps_help_title, R.string.privacy_audit_reviewapps_help_text));
    }

    private void setupStatusBand()
    {
    	// The status band always uses the info icon with a fixed title and description, unlike
    	// screens that colour it by state.
    	CustomLayouts.StatusBand statusBand = (CustomLayouts.StatusBand) findViewById(R.id.ainStatusBand);
    	statusBand.setStatusResources(R.drawable.statusinfo, R.string.appinspector_review_status_title, R.string.appinspector_review_status_description);
    }
}
