/*
 * Shows the prepared version and state text in the activity's info dialog; it must run on the UI
 * thread.
 */
package com.obdator.security.sync;

class VersionInfoTask
        implements Runnable {

    final VersionInfoThread outer;
    final String text;

    VersionInfoTask(VersionInfoThread outer, String text) {
        this.outer = outer;
        this.text = text;
    }

    @Override
    public void run() {
        this.outer.activity.showInfoDialog(this.text);
    }
    
}
