/*
 * Reacts to PIN lock events for the sync activity. A created PIN shows a success toast, dismisses
 * the activity's dialog and redraws. A state change shows an incorrect-PIN toast and counts down
 * the activity's remaining attempts.
 */
package com.obdator.security.sync;

import android.content.Context;

import com.obdator.security.PinLockController;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

class PinCodeCallback extends PinLockController {
    final SyncActivity activity;
    Context context2;

    public PinCodeCallback(SyncActivity activity, Context context2) {
        this.activity = activity;
        this.context2 = context2;
    }

    @Override
    protected void onPinSet() {
    }

    @Override
    protected void onPinReset() {
    }

    @Override
    protected void onPinCreated() {
        ToastHelper.showToastResource(context2, R.string.sync_pin_code_correct,
                1);

        activity.dismissDialog(1);

        activity.refreshView();
    }

    @Override
    protected void onStateChanged() {
        ToastHelper.showToastResource(context2, R.string.sync_pin_code_incorrect, 1);

        activity.pinAttemptsLeft--;
        // Logout happens once the count drops below 1, for example from 1 to 0.
        if (activity.pinAttemptsLeft < 1) {
            activity.logout();
        }
    }
}
