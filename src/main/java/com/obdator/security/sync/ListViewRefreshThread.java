/*
 * Waits off the UI thread for the list view's right edge to move away from a recorded value. It
 * then hands indicator placement to the UI thread.
 */
package com.obdator.security.sync;

import android.widget.ExpandableListView;

class ListViewRefreshThread
        extends Thread {

    final SyncActivity activity;
    final int index;
    final ExpandableListView listView;

    ListViewRefreshThread(SyncActivity activity, int index, ExpandableListView listView) {
        this.activity = activity;
        this.index = index;
        this.listView = listView;
    }

    @Override
    public void run() {
        // wait up to 5 times while the list view's right edge is unchanged
        for (int i = 0;
                i < 5; i++) {
                try {
                    if (this.index != this.listView.getRight())
                    {
                        break;
                    }
                    // If the edge never changes, this sleeps five times, about 500 ms in all, and
                    // then posts anyway. An interrupt is swallowed but still uses up one try.
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
            }
        this.activity.runOnUiThread(new ListViewRefreshTask(this));
    }
    
}
