/*
 * Stand-in for the Play licensing library (LVL): the policy type LicenseChecker takes.
 */
package com.android.vending.licensing;

public interface Policy {
    boolean allowAccess();
}
