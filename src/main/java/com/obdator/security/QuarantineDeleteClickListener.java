/*
 * Click handler that deletes the pending quarantine entry through QuarantineManager and then
 * closes the details activity.
 */
package com.obdator.security;

class QuarantineDeleteClickListener implements android.view.View.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    QuarantineDeleteClickListener(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.view.View v)
    {
        // With no pending item the click does nothing and the screen stays open.
        if (NewQuarantineItemDetailsActivity.pendingItem != null) {
            com.obdator.engine.QuarantineManager.deleteEntry(NewQuarantineItemDetailsActivity.pendingItem);
            this.activity.finish();
        }
        return;
    }
}
