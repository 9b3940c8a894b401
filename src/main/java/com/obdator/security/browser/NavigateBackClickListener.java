package com.obdator.security.browser;

import android.view.View;

/**
 * ActivitySecureWebMain.currentTab must be set when clicked. This listener only ever disables the
 * button, never enables it.
 */
class NavigateBackClickListener implements View.OnClickListener
{
    final ActivitySecureWebMain activity;

    NavigateBackClickListener(ActivitySecureWebMain secureWeb)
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
        // Go to the previous page.
        if (!ActivitySecureWebMain.currentTab.goBack())
        {
            // If there are no more pages, disable the button.
            activity.backButton.setEnabled(false);
        }
    }
}
