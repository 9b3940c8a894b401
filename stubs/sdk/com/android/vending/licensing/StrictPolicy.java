/*
 * Stand-in for the Play licensing library (LVL): a policy that allows nothing without a licensed
 * answer, and the stand-in checker never gives one.
 */
package com.android.vending.licensing;

public class StrictPolicy implements Policy {
    public boolean allowAccess() {
        return false;
    }
}
