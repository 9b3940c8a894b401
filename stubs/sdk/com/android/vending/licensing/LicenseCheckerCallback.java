/*
 * Stand-in for the Play licensing library (LVL): the callback LicenseChecker answers.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void retry(int reason);

    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY,
        MISSING_PERMISSION, RETRY
    }
}
