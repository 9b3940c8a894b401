/*
 * UI-thread step that places the list's group indicator once the refresh thread has finished
 * waiting for layout.
 */
package com.obdator.security.sync;

class ListViewRefreshTask
        implements Runnable {

    final ListViewRefreshThread thread;

    ListViewRefreshTask(ListViewRefreshThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.activity.setIndicatorPosition(this.thread.listView);
    }
    
}
