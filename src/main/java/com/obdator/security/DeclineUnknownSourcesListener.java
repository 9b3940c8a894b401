/*
 * Dialog click handler for when the user refuses to reset the Unknown Sources setting: it writes a
 * debug line and finishes the quarantine item details activity.
 */
package com.obdator.security;

class DeclineUnknownSourcesListener implements android.content.DialogInterface.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    DeclineUnknownSourcesListener(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.content.DialogInterface d, int id)
    {
        Logger.debug("WebrootSecurity", "User declined to reset Unknown Sources setting");
        this.activity.finish();
        return;
    }
}
