/*
 * Routes a tap on a child row of the folder list to one of three browsers: local volumes, remote
 * devices or synced folders. Which browser opens depends on the group the row sits in.
 */
package com.obdator.security.sync;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener
        implements ExpandableListView.OnChildClickListener {

    final SyncActivity activity;

    ChildClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
        SyncItem item;
        boolean consumed = false;
        // Groups are tested in this order. A row in none of them falls through with consumed
        // false, which leaves the list view's default handling in place.
        if (this.activity.folderAdapter.isLocalGroup(group)) {
            item = this.activity.folderAdapter.getChildItem(group, child);
            // A local volume's row holds its path as the name.
            this.activity.openLocalBrowser(item.name);
            consumed = true;
        } else if (this.activity.folderAdapter.isRemoteGroup(group)) {
            item = this.activity.folderAdapter.getChildItem(group, child);
            this.activity.openDeviceBrowser(item.path, item.name, item.guid, item.type);
            consumed = true;
        } else if (this.activity.folderAdapter.isSyncedGroup(group)) {
            item = this.activity.folderAdapter.getChildItem(group, child);
            // Synced items also pass rootPath, which the remote-device branch omits.
            this.activity.openMagicBrowser(item.path, item.name, item.guid, item.rootPath, item.type);
            consumed = true;
        }
        return consumed;
    }
    
}
