/*
 * Passes the edit field's text to a new LicenseKeyCheckTask when a dialog button is pressed.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

final class SaveEditedUrlListener implements DialogInterface.OnClickListener
{
    final Context context;
    final EditText urlField;

    SaveEditedUrlListener(Context app, EditText edit)
    {
        context = app;
        urlField = edit;
    }

    @Override
    public void onClick(DialogInterface dlg, int res)
    {
        // The button index res is not checked, so any button using this listener starts the task.
        String replacementUrl = urlField.getText().toString();
        new LicenseKeyCheckTask(context).execute(replacementUrl);
    }
}
