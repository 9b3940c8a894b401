/*
 * Shows the device's battery readings and, when AccountProvider.supportsBatteryStats allows, a
 * list of per-app power usage. The activity registers itself as BatteryInfo's listener while
 * resumed and clears that on pause. onStarted first paints a waiting state through updateStats and
 * then starts BatteryStatsLoadThread with this activity. showInfoDialog follows the same two-step
 * pattern, putting the dialog into its updating state through populateDialog before
 * BatteryUsageLoadThread is given the dialog view. The top band, button bar and status band are
 * configured once in onCreate.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.CustomLayouts.ButtonBar;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.complete.R;

import java.util.ArrayList;


public class PrivacyAuditBatteryActivity extends SecureActivity implements BatteryListener {

	
	
	private TextView statsText;
	/**
	 * Static, so a single package manager reference is shared by all instances. It is set from the
	 * application context in onCreate.
	 */
	static PackageManager pm;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_audit_battery);
		setupTopBand();
        setupButtonBar();
		setupStatusBand();
		// When battery stats are unsupported, the whole stats section is hidden, and
		// setupButtonBar leaves slot 1 without the refresh action for the same reason.
		if (!AccountProvider.supportsBatteryStats()) {
            findViewById(R.id.privacyAuditBatteryStats).setVisibility(View.GONE);
        }
		statsText = (TextView) findViewById(R.id.privacyAuditBatteryStatsText);
		pm = getApplicationContext().getPackageManager();
	}

	
	@Override
	protected void onPause() {
		// Clearing the listener before pausing keeps this paused activity from staying registered
		// with BatteryInfo.
		BatteryInfo.setBatteryListener(null);
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		BatteryInfo.setBatteryListener(this);
	}



	@Override
	public void onStarted() {
		// Shows the updating state first, with no sippers and zero total power, before the loader
		// thread starts.
		updateStats(true, null, 0);
		new BatteryStatsLoadThread(this).start();
	}
	
	
	
	/**
	 * The six reading fields show BatteryInfo values when isReady is true, or the no-battery
	 * string otherwise. With updating true, the list is emptied and hidden. Otherwise, an adapter
	 * is built from sippers and totalPower, and the list is sized to fit it.
	 */
	final void updateStats(boolean updating, ArrayList sippers, double totalPower) {
		if (BatteryInfo.isReady()) {
			 ((TextView) findViewById(R.id.batteryMonitorCharge)) .setText(BatteryInfo.getLevel());
			 ((TextView) findViewById(R.id.batteryMonitorHealth)) .setText(BatteryInfo.getHealth());
			 ((TextView) findViewById(R.id.batteryMonitorStatus)) .setText(BatteryInfo.getStatus());
			 ((TextView) findViewById(R.id.batteryMonitorTemperature)) .setText(BatteryInfo.getTemperature());
			 ((TextView) findViewById(R.id.batteryMonitorType)) .setText(BatteryInfo.getTechnology());
			 ((TextView) findViewById(R.id.batteryMonitorVoltage)) .setText(BatteryInfo.getVoltage()); 
		}
		else {
			 ((TextView) findViewById(R.id.batteryMonitorCharge)) .setText(R.string.battery_monitor_no_battery);
			 ((TextView) findViewById(R.id.batteryMonitorHealth)) .setText(R.string.battery_monitor_no_battery);
			 ((TextView) findViewById(R.id.batteryMonitorStatus)) .setText(R.string.battery_monitor_no_battery);
			 ((TextView) findViewById(R.id.batteryMonitorTemperature)) .setText(R.string.battery_monitor_no_battery);
			 ((TextView) findViewById(R.id.batteryMonitorType)) .setText(R.string.battery_monitor_no_battery);
			 ((TextView) findViewById(R.id.batteryMonitorVoltage)) .setText(R.string.battery_monitor_no_battery);
		}
		ListView listView = (ListView) findViewById(R.id.SipperListView);
		if (updating) {
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			statsText.setText(R.string.privacy_audit_battery_stats_updating);
		}
		else {
			statsText.setText(R.string.privacy_audit_battery_stats_subtitle);
			listView.setVisibility(View.VISIBLE);
			BatteryUsageAdapter bua = new BatteryUsageAdapter(this, sippers, totalPower);
			listView.setAdapter(bua);
			// Giving the list a fixed height lets every row take up layout space instead of
			// relying on the list's own scrolling.
			sizeListToContent(listView);  
		}
	}
	
	/**
	 * Measures every row, sums their heights and adds one divider between each adjacent pair, then
	 * sets that total as the list height. For example, three rows of 60 px with a 1 px divider
	 * give 180 + 1 × 2 = 182 px.
	 */
	private void sizeListToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();           
		if (adapter != null) { 
		    //at-most measure spec of list's width   
		    int widthMS = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST); 
		    int measure_height = 0;
		    for (int i = 0; i < adapter.getCount(); i++) {
		        View view = adapter.getView(i, null, listView);
		        // A height spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
		        // height.
		        view.measure(widthMS, 0);
		        measure_height += view.getMeasuredHeight();
		    }
		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    params.height = measure_height + (listView.getDividerHeight() * (adapter.getCount() - 1));
		    listView.setLayoutParams(params);
		    listView.requestLayout();
		    ScrollView sv = (ScrollView) findViewById(R.id.privacyAuditBatteryScrollView);
		    // After resizing, the scroll view is flung with a velocity of 100.
		    sv.fling(100);
		}
	}
	
	
	private void setupTopBand() {
		((BreadCrumbs) findViewById(R.id.topBand)) .setCrumb(R.string.battery_monitor_title, R.drawable.ic_menu_back, createFinishListener());
	}
	
	
	private void setupButtonBar() {
		final ButtonBar bar = (ButtonBar) findViewById(R.id.buttonBar);
		
		if (AccountProvider.supportsBatteryStats()) {
		    // Slot 1 gets the refresh action only when stats are supported; otherwise it gets 0
		    // and null, the same values used for slots 2 and 3.
		    bar.configureButtonResource(1, R.string.privacy_audit_battery_current_usage_btn, new RefreshClickListener(this));
		}
		else {
		    bar.configureButtonResource(1, 0, null);
		}
		
		bar.configureButtonResource(2, 0, null);
		bar.configureButtonResource(3, 0, null);
		bar.configureButtonResource(4, R.string.help,  createEulaListener(this, R.string.privacy_audit_batterymonitor_help_title, R.string.privacy_audit_batterymonitor_help_text));
    }

	 
    private void setupStatusBand() {
        ((StatusBand) findViewById(R.id.statusBand)) .setStatusResources(R.drawable.statusinfo, R.string.battery_monitor, R.string.battery_monitor_status_description);
    }
    
	  
	/**
	 * The dialog view is inflated and put into its updating state before the loader thread starts.
	 * That thread receives this view, and the builder then shows the dialog around it.
	 */
	final void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.privacy_audit_battery_dialog, null);
		populateDialog(dialogView, true, null, 0.0);
		new BatteryUsageLoadThread(this, dialogView).start();
        builder.setView(dialogView);
		builder.setTitle(R.string.privacy_audit_battery_info);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
	}

	
	/**
	 * Works on views inside the given dialog view rather than the activity's, so the local
	 * statsText shadows the field. When not updating, the header text uses a format string chosen
	 * by isCharging and filled with the elapsed and capacity text from the BatteryUsage instance.
	 */
	final void populateDialog(View dialog, boolean updating, ArrayList sippers, double totalPower) {
		TextView statsText = (TextView) dialog.findViewById(R.id.privacyAuditBatteryStatsText);
		ListView listView = (ListView) dialog.findViewById(R.id.SipperListView);
		if (updating) {
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			statsText.setText(R.string.privacy_audit_battery_stats_updating);
		}
		else {
            BatteryUsage bu = BatteryUsage.getInstance(false);
            int state = (bu.isCharging()?
                    R.string.battery_fmt_running_on_battery:
                    R.string.battery_fmt_not_running_on_battery);
            statsText.setText(getResources().getString(state,
                    bu.getElapsedText(),
                    bu.getCapacityText()));
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new BatteryUsageAdapter(this, sippers, totalPower));
		}
	}
	  

}
