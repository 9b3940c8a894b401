/*
 * Adapts PinLockController events for a PinDialogPreference. Each outcome shows a short toast, and
 * every event except onPinCreated also closes the preference's PIN dialog.
 */
package com.obdator.security;

import android.widget.Toast;

import com.obdator.security.complete.R;

class PinSyncCallback extends PinLockController {
    final PinDialogPreference preference;

    PinSyncCallback(PinDialogPreference preference) {
        this.preference = preference;
    }

    @Override
    protected void onPinSet() {
        showMessage(R.string.sync_pin_code_created);
        preference.destroyPinDialog();
    }

    /**
     * After a correct PIN the dialog stays open, and the controller switches to CREATE so the next
     * entry is taken as a new PIN.
     */
    @Override
    protected void onPinCreated() {
        showMessage(R.string.sync_pin_code_correct);
        setMode(PinMode.CREATE);
    }

    @Override
    protected void onStateChanged() {
        showMessage(R.string.sync_pin_code_incorrect);
        preference.destroyPinDialog();
    }

    @Override
    protected void onPinReset() {
        showMessage(R.string.sync_pin_code_unchanged);
        preference.destroyPinDialog();
    }

    private void showMessage(int message) {
        ToastHelper.showToastResource(preference.context, message, Toast.LENGTH_SHORT);
    }
}
