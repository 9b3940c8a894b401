package com.obdator.security.browser;

import android.view.View;

class UrlBarFocusListener implements View.OnFocusChangeListener
{
    final ActivitySecureWebMain activity;

    UrlBarFocusListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    /**
     * Selects the whole URL when the URL bar gains focus.
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Losing focus changes nothing. Only gaining focus selects the text so it can be typed
        // over.
        if (hasFocus)
        {
            activity.addressEdit.selectAll();
        }
    }
}
