/*
 * Backspace for a PIN entered across up to six boxes. Each press clears the highest-numbered box
 * that is within controller.pinLength and not empty, but only while focus in rootView is on an
 * EditText.
 */
package com.obdator.security;

import android.view.View;
import android.widget.EditText;

class PinBackspaceListener implements View.OnClickListener
{
    final PinEntryDialog controller;
    final View rootView;

    PinBackspaceListener(PinEntryDialog controller, View rootView)
    {
        this.controller = controller;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View view)
    {
        View v = rootView.findFocus();
        if(v instanceof EditText)
        {
            // clear the last filled box
            if (controller.pinLength > 5 && controller.pinBox6.getText().length() > 0)
            {
                controller.pinBox6.setText("");
            }
            else if (controller.pinLength > 4 && controller.pinBox5.getText().length() > 0)
            {
                controller.pinBox5.setText("");
            }
            else if (controller.pinLength > 3 && controller.pinBox4.getText().length() > 0)
            {
                controller.pinBox4.setText("");
            }
            else if (controller.pinLength > 2 && controller.pinBox3.getText().length() > 0)
            {
                controller.pinBox3.setText("");
            }
            else if (controller.pinLength > 1 && controller.pinBox2.getText().length() > 0)
            {
                controller.pinBox2.setText("");
            }
            else if (controller.pinLength > 0 && controller.pinBox1.getText().length() > 0)
            {
                controller.pinBox1.setText("");
            }
        }
    }
}
