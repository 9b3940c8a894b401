/*
 * Opens the details screen that matches the clicked ignore-list entry. Each holder type hands its
 * wrapped item to the target activity through a static setter before the intent starts, because
 * the intent carries no extras. All three branches use request code 1.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class IgnoreListItemClickListener implements AdapterView.OnItemClickListener {
    final NewIgnoreListViewActivity activity;

    IgnoreListItemClickListener(NewIgnoreListViewActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(AdapterView av, View v, int pos, long itemId) {
        Intent intent;
        // Entries are matched by exact class. An item of any other class, or of a subclass of
        // these holders, starts no activity.
        Object item = activity.sectionAdapter.getItem(pos);

        if (item.getClass() == IgnoredAppItemHolder.class) {
            NewIgnoreAppDetailsActivity.setPendingApp(((IgnoredAppItemHolder)item).getItem());
            intent = new Intent(activity.getApplicationContext(), NewIgnoreAppDetailsActivity.class);
            activity.startActivityForResult(intent, 1);
        } else if (item.getClass() == IgnoredFileItemHolder.class) {
            NewIgnoreFileDetailsActivity.setPendingFile(((IgnoredFileItemHolder)item).getItem());
            intent = new Intent(activity.getApplicationContext(), NewIgnoreFileDetailsActivity.class);
            activity.startActivityForResult(intent, 1);
        } else if (item.getClass() == QueueItemHolder.class) {
            NewIgnoreUrlDetailsActivity.setPendingItem(((QueueItemHolder)item).getItem());
            intent = new Intent(activity.getApplicationContext(), NewIgnoreUrlDetailsActivity.class);
            activity.startActivityForResult(intent, 1);
        }
    }
}
