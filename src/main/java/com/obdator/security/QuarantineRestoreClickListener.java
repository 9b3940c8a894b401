/*
 * Click handler that asks the details activity to start restoring the pending quarantine entry.
 */
package com.obdator.security;

class QuarantineRestoreClickListener implements android.view.View.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    QuarantineRestoreClickListener(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.view.View v)
    {
        // Records that are not installed apps restore at once. An installed app restores only if
        // checkUnknownSourcesEnabled returns true, and a null pending item blocks both cases.
        if ((NewQuarantineItemDetailsActivity.pendingItem != null) && ((NewQuarantineItemDetailsActivity.pendingItem.getType() != com.obdator.engine.MalwareFoundType.InstalledApp) || (this.activity.checkUnknownSourcesEnabled()))) {
            this.activity.startRestore();
        }
        return;
    }
}
