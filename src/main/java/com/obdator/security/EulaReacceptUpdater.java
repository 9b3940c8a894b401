/*
 * Runnable that fetches the EULA code and records the result in the "eula.reaccepted" preference.
 */
package com.obdator.security;

import android.content.Context;
import android.text.TextUtils;

class EulaReacceptUpdater implements Runnable {
    final Context context;
    final AlarmReceiver receiver;

    EulaReacceptUpdater(AlarmReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        int result = LicenseManager.fetchEulaCode(context, 0);
        // Result 0 sets the flag when an error message is present. Result -1 clears it, and any
        // other result leaves it unchanged.
        if (result == 0) {
            if (!TextUtils.isEmpty(LicenseManager.getErrorMessage())) {
                PrefsStore.setBooleanPref(context, "eula.reaccepted", true);
            } else {
                PrefsStore.setBooleanPref(context, "eula.reaccepted", false);
            }
        } else if (result == -1) {
            PrefsStore.setBooleanPref(context, "eula.reaccepted", false);
        }
    }
}
