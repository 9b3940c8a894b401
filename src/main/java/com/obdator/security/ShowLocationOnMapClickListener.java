/*
 * Dialog button handler that opens the activity's last lookup coordinates as a map web page
 * through an ACTION_VIEW intent, labelled with the approximate-location string.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obdator.security.complete.R;

class ShowLocationOnMapClickListener implements DialogInterface.OnClickListener
{
    final PrivacyAuditNetworkActivity activity;

    ShowLocationOnMapClickListener(PrivacyAuditNetworkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // %f prints six decimals, so latitude 48.1 and longitude 11.5 become
        // "+48.100000,+11.500000".
        String geoUri = "http://maps.google.com/maps?q=" + String.format("+%f,+%f", activity.latitude, activity.longitude) + "(" + activity.getString(R.string.appinspector_network_monitor_approximate_location) + ")&iwloc=A&hl=en";

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(geoUri));
        activity.startActivity(intent);
    }
}
