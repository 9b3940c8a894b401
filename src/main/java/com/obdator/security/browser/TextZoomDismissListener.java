package com.obdator.security.browser;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.obdator.security.browser.analytics.FlurryWrapper;

/**
 * Holds the web view and its zoom at the time the dialog opened, for comparison when the dialog
 * closes.
 */
final class TextZoomDismissListener implements DialogInterface.OnDismissListener
{
    final WebView webView;
    final int initialZoom;

    TextZoomDismissListener(WebView wv, int iz)
    {
        webView = wv;
        initialZoom = iz;
    }

    /**
     * Logs the text zoom percentage if it differs from the zoom the dialog was opened with.
     *
     * @param di
     */
    @Override
    public void onDismiss(DialogInterface di)
    {
        int currentZoomPct = ActivitySecureWebMain.getTextZoomPercent(webView);
        if (currentZoomPct != initialZoom)
        {
            // The new percentage is reported as the "pct" parameter.
            FlurryWrapper.logError("Text Zoom", "pct", Integer.toString(currentZoomPct));
        }
    }
}
