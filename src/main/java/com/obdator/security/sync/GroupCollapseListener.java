/*
 * Recomputes the list view's height through fitListHeight after a group collapses, so the list
 * keeps matching its shorter set of visible rows.
 */
package com.obdator.security.sync;

import android.widget.ExpandableListView;

class GroupCollapseListener
        implements ExpandableListView.OnGroupCollapseListener {

    final SyncActivity activity;
    final ExpandableListView listView;

    GroupCollapseListener(SyncActivity activity, ExpandableListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        this.activity.fitListHeight(this.listView);
    }
    
}
