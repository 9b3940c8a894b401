/*
 * Forwards device orientation changes to PinEntryDialog's keypad layout update for the given form
 * view, but only while that view's window has focus.
 */
package com.obdator.security;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

class PinOrientationListener extends OrientationEventListener {
    final PinEntryDialog owner;
    final View view;

    PinOrientationListener(PinEntryDialog owner, Context context, int rate, View view) {
        super(context, rate);
        this.owner = owner;
        this.view = view;
    }

    public void onOrientationChanged(int orientation) {
        try {
            if (view.hasWindowFocus())
                PinEntryDialog.refreshKeypadLayout(owner, view);
        } catch (Exception e) {
            // Any failure stops further updates. The cached keypad choice is reset, so a later
            // re-enable relayouts from scratch.
            disable();
            owner.keypadOrientation = -1;
            Logger.error("PIN entry OrientationEventListener disabled due to an exception ", e);
        }
    }
}
