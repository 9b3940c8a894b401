/*
 * Row view for one network connection. The constructor inflates the list-item layout into this
 * view and keeps its text fields. bind then fills those fields from a ConnectionEntry and stores
 * the entry as the tag of the inner table layout.
 */
package com.obdator.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * An abstraction of a table TableRow to display a connection entry.
 */
class NetworkConnectionRow extends LinearLayout
{
	final PrivacyAuditNetworkActivity activity;

	private LinearLayout tableLayout;
	private TextView protocolView;
	private TextView localIpView;
	private TextView remoteIpView;
	private TextView statusView;
	private TextView appView;

	public NetworkConnectionRow(PrivacyAuditNetworkActivity activity, Context context)
	{
		super(context);
		this.activity = activity;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.privacy_audit_netlist_item, this);

		tableLayout = (LinearLayout) findViewById(R.id.netTable);
		protocolView = (TextView) findViewById(R.id.protocolField);
		localIpView = (TextView) findViewById(R.id.ipFieldLocal);
		remoteIpView = (TextView) findViewById(R.id.ipFieldRemote);
		statusView = (TextView) findViewById(R.id.statusField);
		appView = (TextView) findViewById(R.id.appField);
	}

	public void bind(ConnectionEntry entry)
	{
		// Runs before the try, so the tag is updated even if formatting below fails.
		tableLayout.setTag(entry);

		try
		{
			String localIp = ((entry.ipv6Flag) ? entry.localIpv6 : entry.localIpv4) + ":" + entry.localPort;
			// A remote port of 0 is shown as "*", for example "address:*".
			String remoteIp = ((entry.ipv6Flag) ? entry.remoteIpv6 : entry.remoteIpv4) + ":" + ((entry.remotePort == 0) ? "*" : entry.remotePort);

			protocolView.setText(entry.protocol);
			localIpView.setText(localIp);
			remoteIpView.setText(remoteIp);
			statusView.setText(ProcNetReader.stateName(entry.state));
			// The app column comes from the activity's resolver, keyed by the connection's uid.
			appView.setText(activity.resolveAppLabel("abracadabra", entry.uid));
		}
		catch (Exception e) { }
	}
}
