package com.obdator.security.browser;

class ReloadPageRunnable implements Runnable
{
    final ActivitySecureWebMain activity;

    ReloadPageRunnable(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public void run()
    {
        // onVaultUnlocked runs before onRefreshClick. RefreshPageRunnable does only the first step.
        activity.onVaultUnlocked();
        activity.onRefreshClick();
    }
}
