/*
 * Defers a call to the main activity's onVaultUnlocked until whoever holds this Runnable runs it.
 */
package com.obdator.security.browser;

/**
* Refreshes the activity's UI when run
*
*/
class DeferredInitRunnable implements Runnable {

    final ActivitySecureWebMain activity;

    DeferredInitRunnable(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onVaultUnlocked();
    }
}
