/*
 * Runs only the activity's onVaultUnlocked step; ReloadPageRunnable adds an onRefreshClick call
 * after it.
 */
package com.obdator.security.browser;

class RefreshPageRunnable implements Runnable
{
    final ActivitySecureWebMain activity;

    RefreshPageRunnable(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public void run()
    {
        activity.onVaultUnlocked();
    }
}
