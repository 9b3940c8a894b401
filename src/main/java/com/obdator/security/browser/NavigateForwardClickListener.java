package com.obdator.security.browser;

import android.view.View;

/**
 * ActivitySecureWebMain.currentTab must be set when clicked. This listener only ever disables the
 * button, never enables it.
 */
class NavigateForwardClickListener implements View.OnClickListener
{
    final ActivitySecureWebMain activity;

    NavigateForwardClickListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    /**
     * Click method.
     *
     * @param view
     */
    @Override
    public void onClick(View view)
    {
        // Go to the next page.
        if (!ActivitySecureWebMain.currentTab.goForward())
        {
            // If there are no more pages, disable the button.
            activity.forwardButton.setEnabled(false);
        }
    }
}
