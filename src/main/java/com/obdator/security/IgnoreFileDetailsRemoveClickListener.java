/*
 * Removes the file held in the details activity's static pendingFile from the ignore list and
 * closes the screen. With no pending file the click does nothing and the screen stays open.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.engine.IgnoreListManager;

class IgnoreFileDetailsRemoveClickListener implements View.OnClickListener {
    final NewIgnoreFileDetailsActivity activity;

    IgnoreFileDetailsRemoveClickListener(NewIgnoreFileDetailsActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (NewIgnoreFileDetailsActivity.pendingFile != null) {
            IgnoreListManager.removeFile(activity.getApplicationContext(), NewIgnoreFileDetailsActivity.pendingFile);
            activity.finish();
        }
    }
}
