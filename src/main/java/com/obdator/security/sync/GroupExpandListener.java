/*
 * Resizes the list view through fitListHeight whenever a group expands, so the newly shown child
 * rows fit. This is the counterpart of the collapse handler.
 */
package com.obdator.security.sync;

import android.widget.ExpandableListView;

class GroupExpandListener
        implements ExpandableListView.OnGroupExpandListener {

    final SyncActivity activity;
    final ExpandableListView listView;

    GroupExpandListener(SyncActivity activity, ExpandableListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        this.activity.fitListHeight(this.listView);
    }
}
