/*
 * Dialog button handler that opens the activity's help URL in any app that handles a VIEW intent,
 * and shows a short toast when no such app exists.
 */
package com.obdator.security.sync;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdator.security.complete.R;

class BrowserClickListener
        implements DialogInterface.OnClickListener {

    final SyncActivity activity;

    BrowserClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.activity.helpUrl));
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // 0 is Toast.LENGTH_SHORT. Without this catch, a device with no browser would crash
            // the activity.
            Toast.makeText(this.activity, R.string.error_browser_not_found, 0).show();
        }
    }
    
}
