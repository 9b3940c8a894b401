/*
 * Dialog click handler that only finishes the quarantine item details activity it holds, whichever
 * dialog or button fired it.
 */
package com.obdator.security;

class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    FinishOnClickListener(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.content.DialogInterface d, int id)
    {
        this.activity.finish();
        return;
    }
}
