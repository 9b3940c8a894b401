/*
 * Adds screen updates on NewAppInspectorActivity to the privacy audit scan. loadLog marks the
 * activity as scanning and sets up the progress bar. Each package name published by the scanner
 * moves the bar one step. When the scan ends, the task opens the review screen if any bucket has
 * entries, or shows a toast and returns to the idle state.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

class PrivacyAuditTask extends PrivacyAuditScanner {
	
	final NewAppInspectorActivity activity;
	
	private int progress = 0;
	
	PrivacyAuditTask(NewAppInspectorActivity activity, Context context) {
		super(context);
		
		this.activity = activity;
	}
	
	@Override
	protected void loadLog() {
		
		super.loadLog();
		
		activity.scanning = true;
		
		// Resetting the count lets a second scan start again from zero.
		this.progress = 0;
		
		activity.statusText.setText(R.string.privacy_audit_scanning);
		activity.buttonsLayout.setVisibility(View.GONE);
		activity.scanningBox.setVisibility(View.VISIBLE);
		activity.progressBar.setProgress(progress);
		activity.progressText.setText("");

		PackageManager database = activity.getPackageManager();
		
		// The maximum is the installed package count less this app, which the scanner skips without
		// publishing. With 120 packages the bar ends at 119.
		activity.progressBar.setMax(database.getInstalledPackages(PackageManager.GET_PERMISSIONS).size() - 1);
		
		Logger.debug("WebrootSecurity", "Privacy audit scan starting...");
	}
	
	@Override
	protected void onProgressUpdate(String... info) {
		
		super.onProgressUpdate(info);

		activity.progressText.setText(info[0]);		
		// Pre-increment means the first published package sets the bar to 1.
		activity.progressBar.setProgress(++progress);
	}

	@Override
	protected void onPostExecute(Void end) {

		// The scanner's onPostExecute saves the audit results before any of the screen logic below
		// runs.
		super.onPostExecute(end);
		
		Logger.debug("WebrootSecurity", "Privacy audit scan is done");

		activity.scanning = false;
		
		// This is the sum of the four bucket sizes, so an app in two buckets counts twice.
		if (this.getFlaggedCount() > 0) {
			
			Logger.debug("WebrootSecurity", "Privacy audit scan starting details activity...");
			
			Intent i = new Intent(activity.getApplicationContext(),
					NewAppInspectorReviewActivity.class);
			
	    	activity.startActivity(i);
		}
		else {

			Logger.debug("WebrootSecurity", "Privacy audit scan did not find any problems - refreshing UI...");
			
			// yeah, so... nothing found?!
	    	//
			ToastHelper.showToastResource(activity.getApplicationContext(),
		    		R.string.generic_no_problems_detected,
		    		Toast.LENGTH_LONG);
			
			activity.showIdleState();
		}
	}
}
