/*
 * Loads the address bar text into the current tab when Enter is pressed, resolving it through the
 * activity first.
 */
package com.obdator.security.browser;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class UrlBarKeyListener implements View.OnKeyListener
{
    final ActivitySecureWebMain activity;

    UrlBarKeyListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        View tabView = ActivitySecureWebMain.currentTab.getView();
        // Tabs whose view is not a WebView get no Enter handling and the key passes on.
        if (tabView instanceof WebView)
        {
            WebView curWV = (WebView) tabView;
            // If enter key is pressed in the edit text box.
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                // If we have a URL, load it.
                if (curWV != null && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Get the URL from the text box.
                    String url = activity.addressEdit.getText().toString();
                    // Raw typed text goes through resolveUrl before loading.
                    url = activity.resolveUrl(url);
                    // Secure tabs load through their own loadUrl; other tabs load straight into
                    // the WebView.
                    if (ActivitySecureWebMain.currentTab instanceof SecureBrowserTab)
                    {
                        ((SecureBrowserTab) ActivitySecureWebMain.currentTab).loadUrl(url);
                    }
                    else
                    {
                        curWV.loadUrl(url);
                    }
                }
                // Hide the keyboard.
                ActivitySecureWebMain.hideKeyboard(view);
                // Both Enter down and up are consumed and hide the keyboard, but the URL loads
                // only on down, so once per press.
                return true;
            }
        }
        return false;
    }
}
