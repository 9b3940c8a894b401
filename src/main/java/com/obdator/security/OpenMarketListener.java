/*
 * Button of the "need complete app" dialog that opens the store page for the complete edition
 * through a market: link.
 */
package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdator.security.complete.R;

class OpenMarketListener
implements DialogInterface.OnClickListener {
    final KeycodeActivationTask task;

    OpenMarketListener(KeycodeActivationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.obdator.security.complete"));
        try {
            // If no installed app handles market: links, startActivity throws
            // ActivityNotFoundException and a short toast reports that the store was not found.
            KeycodeActivationActivity.getContext(this.task.activity).startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(KeycodeActivationActivity.getContext(this.task.activity), R.string.error_market_not_found, 0).show();
        }
    }
}
