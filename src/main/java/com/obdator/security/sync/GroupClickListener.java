/*
 * Makes a tap on an empty local group open the device storage root directly, since that group has
 * no child rows to pick.
 */
package com.obdator.security.sync;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener
        implements ExpandableListView.OnGroupClickListener {

    final SyncActivity activity;

    GroupClickListener(SyncActivity syncActivity) {
        this.activity = syncActivity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView arg0, View arg1, int group, long arg3) {
        boolean consumed = false;
        if ((this.activity.folderAdapter.isLocalGroup(group)) && (this.activity.folderAdapter.getChildrenCount(group) == 0)) {

            this.activity.openLocalBrowser(FileUtils.getStorageRoot());
            consumed = true;
        }

        // Returning false lets the list view expand or collapse every other group as usual.
        return consumed;
    }

}
