/*
 * UI-thread end of an unlink: it disconnects the activity and then closes it.
 */
package com.obdator.security.sync;

class UnlinkFinishTask
        implements Runnable {

    final UnlinkThread thread;

    UnlinkFinishTask(UnlinkThread unlinkThread) {
        this.thread = unlinkThread;
    }

    @Override
    public void run() {
        this.thread.activity.disconnect();
        this.thread.activity.finish();
    }
    
}
