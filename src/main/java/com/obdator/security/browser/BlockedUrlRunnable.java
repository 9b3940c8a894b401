package com.obdator.security.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlGuard;
import com.obdator.security.browser.analytics.FlurryWrapper;
import com.obdator.security.browser.analytics.SecureLog;

/**
 * Runs after a URL scan flags url. result is the threat type handed to the alert screen.
 */
class BlockedUrlRunnable implements Runnable
{
    final ActivitySecureWebMain activity;
    final String url;
    final ThreatType result;

    BlockedUrlRunnable(
            ActivitySecureWebMain secureWeb,
            String urlCopy,
            ThreatType urlScanResult)
    {
        activity = secureWeb;
        url = urlCopy;
        result = urlScanResult;
    }

    /**
     * Handles a URL that the scan reported as dangerous: either alerts the user or
     * redirects to the configured block page.
     */
    @Override
    public void run()
    {
        //Regardless of custom policy action, cancel loading of the page
        WebView webView = (WebView) ActivitySecureWebMain.currentTab.getView();
        // currentTab must be set and hold a WebView, as the cast requires.
        webView.loadUrl("about:blank");

        //Alert the user to this potentially dangerous web site.
        final Context context = activity;
        // The alert shows only the host, while originalUrl keeps the full address.
        final String alertUrl = UrlGuard.toHost(url);

        // When a block URL is configured, redirect to it instead of alerting.
        boolean alert = !PreferenceStore.contains(activity, "PREF_BROWSER_BLOCK_URL");
        if (alert)
        {
            Intent intent = new Intent(context, ActivitySWBAlert.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("result", result);
            intent.putExtra("url", alertUrl);
            intent.putExtra("originalUrl", url);
            intent.putExtra("secureWeb", true);
            activity.startActivity(intent);
        }
        else
        {
            redirectToBlockPage(url);
        }
    }

    private void redirectToBlockPage(String blockedUrl)
    {
        String preferenceKey = "PREF_BROWSER_BLOCK_URL";
        // run only calls this after finding that the key is present.
        String url = PreferenceStore.getString(activity, preferenceKey);

        // If the block URL has no URI scheme, guess a full URL for it.
        if (Uri.parse(url).getScheme() == null)
        {
            // For example, a bare host gets a scheme added by guessUrl.
            url = URLUtil.guessUrl(url);
        }
        // The check runs after guessing, so a bare block host still matches the full blocked URL
        // it expands to.
        if (url.equalsIgnoreCase(blockedUrl))
        {
            // stop potential infinite redirection if someone set the block URL to be the URL
            // that is getting blocked
            url = "about:blank";
        }
        Uri urlUri = Uri.parse(url);

        Context context = activity;
        Intent intent = new Intent(Intent.ACTION_VIEW, urlUri,
                context.getApplicationContext(), ActivitySecureWebMain.class);
        intent.putExtra("redirect", true);
        // The start goes through the application context, which needs NEW_TASK to launch an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FlurryWrapper.logError("Secure Browsing: Automatic Block", "url", blockedUrl);
        // If no activity takes the intent, the warning is logged and the tab stays on about:blank.
        try
        {
            context.getApplicationContext().startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            SecureLog.warn("Browser not found when trying to proceed after bad URL check", e);
        }
    }
}
