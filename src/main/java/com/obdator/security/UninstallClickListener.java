/*
 * Dialog button handler that requests uninstallation of this app: it fires ACTION_DELETE with a
 * package URI built from the context's own package name, and the system uninstaller handles
 * confirmation.
 */
package com.obdator.security;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    UninstallClickListener(Context context) {
        this.context = context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_DELETE);
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
    }
}
