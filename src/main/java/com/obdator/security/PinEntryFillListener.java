/*
 * On click, puts the whole pinValue into whichever EditText in rootView has focus, then switches
 * that field to the dialog's password input type.
 */
package com.obdator.security;

import android.view.View;
import android.widget.EditText;

/**
 * Listener for filling in an entire pin.
 */
class PinEntryFillListener implements View.OnClickListener
{
    final String pinValue;
    final View rootView;
    final PinEntryDialog controller;

    PinEntryFillListener(PinEntryDialog controller, View rootView, String pinValue)
    {
        this.controller = controller;
        this.rootView = rootView;
        this.pinValue = pinValue;
    }

    @Override
    public void onClick(View view)
    {
        View v = rootView.findFocus();
        if(v instanceof EditText) {
            EditText et = (EditText) v;
            et.setText(pinValue);
            et.setInputType(PinEntryDialog.passwordInputType);
            // Running after setInputType keeps the masking that setInputType applied while setting
            // the raw input type to 0 (TYPE_NULL). In the reverse order, setInputType would
            // overwrite the 0.
            et.setRawInputType(0);
        }
    }
}
