/*
 * Hub screen for the app inspector. It sets up a breadcrumb that closes the screen, a button bar
 * whose only labelled slot is help, and three arrow boxes. The boxes lead to app review, the
 * battery monitor and the network monitor. BatteryStats is initialized with the application
 * context on creation. onResume restores the idle view unless a scan is marked as running.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdator.security.CustomLayouts.ArrowBox;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.CustomLayouts.ButtonBar;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.complete.R;

import java.util.HashSet;

public class NewAppInspectorActivity extends SecureActivity
{
    /**
     * Static, so these sets are shared by every instance and last as long as the process.
     */
    static HashSet reviewedPackages = new HashSet();
    static HashSet flaggedPackages = new HashSet();
    static HashSet batteryPackages = new HashSet();
    static HashSet networkPackages = new HashSet();

    RelativeLayout buttonsLayout;
    LinearLayout scanningBox;
    TextView statusText, progressText;
    ProgressBar progressBar;
    boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_app_inspector_main);
        setupBreadCrumbs();
        setupButtonBar();
        setupArrowBoxes();

        // Initialized with the application context rather than the activity.
        BatteryStats.initialize( getApplicationContext() );

        buttonsLayout = (RelativeLayout) findViewById(R.id.ainMainButtons);
        scanningBox = (LinearLayout) findViewById(R.id.ainMainScanningBox);
        statusText = (TextView)findViewById(R.id.privacyAuditStatusText);
        progressBar = (ProgressBar)findViewById(R.id.privacyAuditProgressBar);
        progressText = (TextView)findViewById(R.id.privacyAuditScanProgressText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showIdleState();
    }

    /**
     * Only when no scan is flagged: hides the scanning box, shows the buttons and resets the
     * status band to the info icon and title.
     */
    final void showIdleState() {
        if(!scanning) {
            scanningBox.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            StatusBand statusBand = (StatusBand) findViewById(R.id.ainStatusBand);
            statusBand.setStatusText(R.drawable.statusinfo, R.string.appinspector_title, null);
        }
    }

    private void setupBreadCrumbs() {
        BreadCrumbs breadCrumbs = (BreadCrumbs) findViewById(R.id.ainTopBand);
        breadCrumbs.setCrumb(R.string.appinspector_bread_crumb, R.drawable.ic_menu_back, createFinishListener());
    }

    private void setupButtonBar() {
        ButtonBar buttonBar = (ButtonBar) findViewById(R.id.ainMainButtonBar);
        // Slots 1 to 3 get no text and no listener; slot 4 opens a help dialog built from the
        // given title and text resources.
        buttonBar.configureButtonResource(1, 0, null);
        buttonBar.configureButtonResource(2, 0, null);
        buttonBar.configureButtonResource(3, 0, null);
        buttonBar.configureButtonResource(4, R.string.help,
                createEulaListener(this,
                        R.string.privacy_audit_how_does_this_work_again_title, R.string.privacy_audit_how_does_this_work_again));
    }

    private void setupArrowBoxes() {
        // One variable is reused for all three boxes; the first opens app review through its own
        // listener, and the other two launch activities.
        ArrowBox arrowBox = (ArrowBox) findViewById(R.id.ainReviewAppsBox);
        arrowBox.setContentResources(R.string.appinspector_review_apps_box_title, R.string.appinspector_review_apps_box_details,
                new AppInspectorClickListener(this));

        arrowBox = (ArrowBox) findViewById(R.id.ainBatteryMonitorBox);
        arrowBox.setContentResources(R.string.appinspector_battery_monitor_box_title, R.string.appinspector_battery_monitor_box_details,
                createLaunchListener(PrivacyAuditBatteryActivity.class));

        arrowBox = (ArrowBox) findViewById(R.id.ainNetworkMonitorBox);
        arrowBox.setContentResources(R.string.appinspector_network_monitor_box_title, R.string.appinspector_network_monitor_box_details,
                createLaunchListener(PrivacyAuditNetworkActivity.class));
    }
}
