/*
 * Dialog button handler that opens the activity's browserUrl with an ACTION_VIEW intent. When no
 * app can handle the intent, the exception is caught and a short toast reports that no browser was
 * found.
 */
package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdator.security.complete.R;

class OpenBrowserDialogListener implements DialogInterface.OnClickListener {
    final AccountCreationActivity activity;

    OpenBrowserDialogListener(AccountCreationActivity i) { activity = i; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity.browserUrl));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, R.string.error_browser_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
