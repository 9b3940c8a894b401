/*
 * Fetches the EULA code for the activation activity, with argument 1, on the thread the activation
 * task starts after a successful activation.
 */
package com.obdator.security;

class LicenseRefreshRunnable implements Runnable {
    final KeycodeActivationTask task;

    LicenseRefreshRunnable(KeycodeActivationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LicenseManager.fetchEulaCode(task.activity, 1);
    }
}
