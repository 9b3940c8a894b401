/*
 * Lists network connections read through ProcNetReader and lets the user look up details for a
 * connection's remote address. Each onResume reads the connections for this app's process id,
 * stores them in a static list and rebuilds the rows after the first child of the list layout. A
 * tap goes through onItemClickHandler. Special addresses get a fixed dialog; any other address
 * starts NetworkLookupThread behind a cancelable progress dialog. showWhoisDialog displays
 * whoisText, adding a map button when coordinates are set. onPause closes any open progress dialog
 * through dismissProgress.
 */
package com.obdator.security;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.CustomLayouts.ButtonBar;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.complete.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class PrivacyAuditNetworkActivity extends SecureActivity {
	
    /**
     * Fields hold the list and the views from the most recent onCreate.
     */
    private static LinkedList connections = null;
	private LinearLayout connectionList = null;
	private Context context = null;
	private ProgressDialog progressDialog = null;
	/**
	 * The fields from here on are package-private, so other classes in this package can read and
	 * set them. showWhoisDialog reads whoisText, latitude and longitude.
	 */
	LookupResultHandler resultHandler = null;
	NetworkLookupThread whoisTask = null;
	private PackageManager pm;
	private TextView emptyView = null;
	private int pid = -1;
	String whoisText = null;
	/**
	 * Latitude and longitude both zero mean no location, and showWhoisDialog then omits the map
	 * button.
	 */
	double latitude = 0;
	double longitude = 0;
	private AlertDialog.Builder whoisDialogBuilder = null;
	final HashMap cache = new HashMap();
	final Object lock = new Object();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.privacy_audit_network);
		
		setupTopBand();
        setupButtonBar();
		setupStatusBand();
		
		pm = getPackageManager();
		context = this;

		resultHandler = new LookupResultHandler(this);
        
		connectionList = (LinearLayout) findViewById(R.id.networklist);
		emptyView = (TextView) findViewById(R.id.empty);
		
	}

	
	
    @Override
    public void onPause() {
        dismissProgress();
        super.onPause();
    }
    
    
    
	@Override
	protected void onResume()
	{		
		super.onResume();	
		// Connections are read again on every resume, so the list reflects the state at the moment
		// the user returns.
		refreshConnections();
	}

	private void refreshConnections() {
	    // readConnections is given the app's pid before getConnections returns the result, so the
	    // two calls must stay in this order.
	    ProcNetReader.readConnections(getAppPid());
		connections = ProcNetReader.getConnections();
		populateList();
	}

	
	private void populateList() {
		
		if(connections.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		
		// The first child is kept and every later child is removed before rows are added again, so
		// repeated resumes don't duplicate rows. With 4 children, views 1 to 3 are removed.
		if(connectionList.getChildCount() > 1 )
			connectionList.removeViewsInLayout(1, connectionList.getChildCount()-1);
		
		for (Iterator i = connections.listIterator(); i.hasNext(); ) {
			ConnectionEntry c = (ConnectionEntry) i.next();		
			NetworkConnectionRow row = new NetworkConnectionRow(this, connectionList.getContext());
			row.bind(c);
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			connectionList.addView(row);
		}
		
	}
	
	/*
	 * this builds the whois dialog..
	 */
	final void showWhoisDialog() {
		whoisDialogBuilder = new AlertDialog.Builder(this);
		whoisDialogBuilder.setTitle("Whois");
		whoisDialogBuilder.setMessage(whoisText);
		 // A zero latitude and a zero longitude together mean no position, so the map button is
		 // added only when either is non-zero.
		 if (longitude != 0 || latitude != 0) {
			 whoisDialogBuilder.setPositiveButton(R.string.appinspector_network_monitor_pinpoint, new ShowLocationOnMapClickListener(this));
		 }
		 whoisDialogBuilder.setNegativeButton(R.string.appinspector_network_monitor_dismiss, null) ;
		 whoisDialogBuilder.show();
	}
	
    /**
     * Caches the pid after the first match, found by searching running processes for one whose
     * package list contains this app's package name, compared ignoring case. If nothing matches,
     * pid stays -1 and the search runs again on the next call.
     */
    private int getAppPid() {
		if (pid < 0) {
			String pName = this.getPackageName();	
			ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningAppProcessInfo app : activityManager.getRunningAppProcesses()) {
		    	for (String packageName : app.pkgList) {
		    		if (pName.equalsIgnoreCase(packageName)) {
		    			pid = app.pid;
		    			return pid;
		    		}
		    	}
		    }
		}

		return pid;
	}
	
	/**
	 * Text from the first colon on is dropped, so "com.example:remote" is looked up as
	 * "com.example". If that package is not found and uid is positive, the first package for that
	 * uid that resolves is used. The result is that package's label, "System" for uid 0, or
	 * otherwise the stripped name.
	 */
	final String resolveAppLabel(String pkgCandidate, int uid) {
		PackageInfo pi = null;
		String pkg;
		if (pkgCandidate.contains(":")) {
			pkg = pkgCandidate.substring(0, pkgCandidate.indexOf(":"));
		}
		else {
			pkg = pkgCandidate;
		}
		try {
			pi = pm.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if (pi == null && uid > 0) {
			String[] pkgs = pm.getPackagesForUid(uid);
			if (pkgs != null) {
				for (int i = 0; i < pkgs.length; i++) {
					if (pkgs[i] != null) {
						try {
							pi = pm.getPackageInfo(pkgs[i], 0);
							break;
						} catch (PackageManager.NameNotFoundException e) {
						}
					}
				}
			}
		}
		
		if (pi != null) {
			pkgCandidate = pi.applicationInfo.loadLabel(pm).toString();
		}
		else if (uid == 0) {
			pkgCandidate = "System";
		}
		else {
			pkgCandidate = pkg;
		}
		
		return pkgCandidate;
	}
	
	
	private boolean showSpecialAddressInfo(String ip) {
		boolean r = true;
		
		if (ip.equals("0.0.0.0")) {
			// Ignore.
		}
		else if (ip.startsWith("127.") || ip.equals("1")) {
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle("localhost IP - safe");
			d.setMessage("local connection");
			d.show();
		}
		else if (ip.equals("203.0.113.18")) {
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(getString(R.string.appinspector_network_monitor_whois_dlg));
			d.setMessage(getString(R.string.appinspector_network_monitor_whois_dlg2));
			d.show();
		}
		else {
			r = false;
		}
		
		return r;
	}
	

	
	
	/**
	 * Clearing the field after dismissing makes a second call do nothing.
	 */
	final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}
	
	public void onItemClickHandler(View view) {
		if (view != null) {
			ConnectionEntry entry = (ConnectionEntry) view.getTag();
			if (entry != null) {
				String remote = entry.remoteIpv4;
				if (!showSpecialAddressInfo(remote)) {	
					if (entry.ipv6Flag) {
						remote = entry.remoteIpv6.replaceFirst("FFFF:", "").replaceFirst("::", "");
					}
					if (!showSpecialAddressInfo(remote)) {
						// The dialog is kept in the field so dismissProgress and onPause can close
						// it. Its cancel listener receives this activity.
						progressDialog = ProgressDialog.show(context, getString(R.string.appinspector_network_monitor_dlg_querying), getString(R.string.appinspector_network_monitor_dlg_wait), true);
						progressDialog.setOnCancelListener(new LookupCancelListener(this));
						progressDialog.setCancelable(true);
						whoisTask = new NetworkLookupThread(this, remote);
						whoisTask.start();
					}
				}
	   		}
	   	}
	 }

        
    private void setupTopBand() {
        ((BreadCrumbs) findViewById(R.id.topBand)) .setCrumb(R.string.network_monitor_title, R.drawable.ic_menu_back, createFinishListener());
    }
    
    /**
     * Only slot 4, the help button, gets an action; slots 1 to 3 are given 0 and null.
     */
    private void setupButtonBar() {
        final ButtonBar bar = (ButtonBar) findViewById(R.id.buttonBar);
       
        bar.configureButtonResource(1, 0, null);
        bar.configureButtonResource(2, 0, null);    
        bar.configureButtonResource(3, 0, null);
        bar.configureButtonResource(4, R.string.help,  createEulaListener(this, R.string.privacy_audit_networkmonitor_help_title, R.string.privacy_audit_networkmonitor_help_text));
    }

    private void setupStatusBand() {
        ((StatusBand) findViewById(R.id.statusBand)) .setStatusResources(R.drawable.statusinfo, R.string.network_monitor, R.string.network_monitor_status_description);
    }
    
    

}
