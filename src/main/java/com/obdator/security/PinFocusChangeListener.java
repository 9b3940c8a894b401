/*
 * Ties the shared orientation listener to the PIN form's focus, so it runs while the form has
 * focus and stops when focus is lost.
 */
package com.obdator.security;

import android.view.OrientationEventListener;
import android.view.View;

class PinFocusChangeListener implements View.OnFocusChangeListener {
    final PinEntryDialog owner;
    final OrientationEventListener orientationListener;

    PinFocusChangeListener(PinEntryDialog owner, OrientationEventListener listener) {
        this.owner = owner;
        orientationListener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (focused) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
            // Resetting to -1 makes the next layout update reapply keypad visibility even if the
            // screen shape has not changed.
            owner.keypadOrientation = -1;
        }
    }
}
