package com.obdator.security;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on a box. Focus moves only through afterTextChanged.
 */
class PinTouchListener implements View.OnTouchListener {
    final PinEntryDialog owner;

    PinTouchListener(PinEntryDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // prevents touches on the pin boxes from launching the keyboard
        return true;
    }
}
