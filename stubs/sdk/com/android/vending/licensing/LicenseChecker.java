/*
 * Stand-in for the Play licensing library (LVL) client: the licence server it would ask is not
 * here, so every check is refused and the callback is told so (dontAllow) at once.
 */
package com.android.vending.licensing;

import android.content.Context;

import java.security.PublicKey;

public class LicenseChecker {
    private final Policy policy;

    public LicenseChecker(Context context, Policy policy, PublicKey publicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (policy.allowAccess()) {
            callback.allow();
        } else {
            callback.dontAllow();
        }
    }

    public synchronized void onDestroy() {
    }
}
