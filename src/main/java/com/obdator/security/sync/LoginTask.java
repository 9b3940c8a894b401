/*
 * Signs the device in for sync on a background thread. doInBackground posts
 * ShowLoginDialogRunnable to the UI thread and blocks until the lock is notified. That happens at
 * once when saved credentials load, or after the login dialog is answered. The thread then
 * registers through SyncDeviceManager with the license key and the credentials. onPostExecute
 * saves the credentials and loads folders when the reply is OK; otherwise it clears them, sets the
 * error state and shows an error dialog.
 */
package com.obdator.security.sync;

import com.obdator.security.BackgroundTask;
import com.obdator.security.LicenseManager;
import com.obdator.security.Logger;
import com.obdator.security.PrefsStore;
import com.obdator.security.complete.R;

class LoginTask extends BackgroundTask<Void, Void, String> {
    final SyncActivity outerActivity;
    SyncActivity contextActivity;
    String username;
    String passwordHash;
    String passwordKey;
    
    public LoginTask(SyncActivity outerActivity, SyncActivity contextActivity) {
        this.outerActivity = outerActivity;
        this.contextActivity = contextActivity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Stays empty when the network is down, the activity is finishing or no username was
        // entered. onPostExecute treats that empty message as an error.
        String message = "";
        if(outerActivity.isNetworkConnected() && !outerActivity.isFinishing()) {
            if(promptForCredentials()) {
                Logger.info("doAuthenticate");
                SyncDeviceManager deviceManager = SyncDeviceManager.getInstance(outerActivity.getApplicationContext());
                message = deviceManager.register(LicenseManager.getLicenseKey(outerActivity.getApplicationContext()),
                        username, passwordHash, passwordKey);
                if(message.equalsIgnoreCase("OK")) {}
            }
        }
        return message;
    }

    @Override
    protected void onPostExecute(String message) {
        if(message.equalsIgnoreCase("OK")) {
            outerActivity.saveVogueCredentials(username, passwordHash, passwordKey);
            outerActivity.loadFolders();
        }
        else {
            outerActivity.saveVogueCredentials("", "", "");
            outerActivity.applyConnectionState(SyncState.ERROR);

            // report the error
            if(!outerActivity.isFinishing()) {
                outerActivity.showErrorDialog(String.format(
                        outerActivity.getString(R.string.account_login_unexpected_error), message), false);
            }
        }
    }

    /**
     * Fills the three credential fields from preferences and uses LicenseManager values when the
     * hash or key is empty. Returns true only if all three end up non-empty.
     */
    boolean loadCredentials() {
        username = outerActivity.getVogueUser();

        passwordHash = PrefsStore.getStringPref(contextActivity, "PREF_SYNC_VOGUE_HASH", "");
        passwordKey = PrefsStore.getStringPref(contextActivity, "PREF_SYNC_VOGUE_KEY", "");

        if(passwordHash.length() == 0) {
            passwordHash = LicenseManager.getAccountId(contextActivity);
        }

        if(passwordKey.length() == 0) {
        	passwordKey = LicenseManager.getAccountToken(contextActivity);
        }

        return (username.length() > 0 && passwordHash.length() > 0 && passwordKey.length() > 0);
    }

    private synchronized boolean promptForCredentials() {
        final Object lock = new Object();

        try {
            // Posted while the lock is held, so the UI thread cannot notify before this thread waits.
            synchronized (lock) {
                outerActivity.runOnUiThread(new ShowLoginDialogRunnable(this, lock));
                lock.wait();
            }
        }
        catch(InterruptedException iX) {
        }

        // An interrupted wait comes straight here, so the result depends on whatever username
        // already holds.
        return username != null && username.length() > 0;
    }
}
