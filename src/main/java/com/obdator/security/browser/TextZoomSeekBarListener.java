/*
 * The label follows every progress change, while the zoom is written to the current tab's
 * WebSettings only once dragging stops; both convert the seek bar index through
 * ActivitySecureWebMain helpers.
 */
package com.obdator.security.browser;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdator.security.browser.analytics.FlurryWrapper;

/**
 * Shows the chosen text zoom in a label and applies it to the current tab's web view.
 */
final class TextZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final String format;
    final TextView label;

    TextZoomSeekBarListener(String fmt, TextView lbl)
    {
        format = fmt;
        label = lbl;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar,
            int progress,
            boolean fromUser)
    {
        // format receives the zoom percent for the index, not the raw progress value.
        String text = String.format(format, ActivitySecureWebMain.textZoomIndexToPercent(progress));
        label.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
        // Nothing to do.
    }

    /**
     * On stop tracking touch.
     *
     * @param seekbar
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        // Reading the final position here keeps intermediate drag values from reaching the web
        // view.
        int progress = seekbar.getProgress();
        // With no current tab or view, nothing is applied or logged.
        WebView curWV = (WebView) ((ActivitySecureWebMain.currentTab == null) ? null : ActivitySecureWebMain.currentTab.getView());
        if (curWV != null)
        {
            FlurryWrapper.logEvent("Text Zoom");
            WebSettings s = curWV.getSettings();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                // Use deprecated textSize before ICE_CREAM_SANDWICH.
                s.setTextSize(ActivitySecureWebMain.indexToTextSize(progress));
            }
            else
            {
                // From Ice Cream Sandwich on, the zoom is set as a percent from the same index
                // mapping the label uses.
                s.setTextZoom(ActivitySecureWebMain.textZoomIndexToPercent(progress));
            }
        }
    }
}
