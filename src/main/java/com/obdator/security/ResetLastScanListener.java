package com.obdator.security;

import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

/**
 * Support tool: forgets the time of the last scan, so the scan counts as overdue again.
 */
class ResetLastScanListener implements View.OnClickListener {
    final SupportActivity activity;

    ResetLastScanListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrefsStore.removePref(activity, "last_scan");
        Toast.makeText(activity, R.string.support_last_scan_reset, Toast.LENGTH_LONG).show();
    }
}
