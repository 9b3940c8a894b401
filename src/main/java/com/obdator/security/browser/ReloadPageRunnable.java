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
        // refreshPage runs before reloadPage. RefreshPageRunnable does only the first step.
        activity.refreshPage();
        activity.reloadPage();
    }
}
