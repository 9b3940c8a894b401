/*
 * Stands in for the WebView engine's find-in-page, which the JVM host (Robolectric) does not have:
 * findAllAsync fetches the shown page from its server, counts the matches in its text (tags left
 * out, case ignored) and reports them to the find listener as the engine does.
 */
package com.obdator.security.browser;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class BrowserFindingWebViewShadow extends ShadowWebView {

    private WebView.FindListener findListener;
    private int matches;
    private int active;

    @Implementation
    protected void setFindListener(WebView.FindListener listener) {
        findListener = listener;
    }

    @Implementation
    protected void findAllAsync(String find) {
        try (InputStream in = new URL(getUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
            String needle = find.toLowerCase(Locale.ROOT);
            matches = 0;
            for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + 1))
                matches++;
        } catch (Exception e) {
            matches = 0;
        }
        active = 0;
        if (findListener != null)
            findListener.onFindResultReceived(active, matches, true);
    }

    @Implementation
    protected void findNext(boolean forward) {
        if (matches > 0) {
            active = forward ? (active + 1) % matches : (active + matches - 1) % matches;
            if (findListener != null)
                findListener.onFindResultReceived(active, matches, true);
        }
    }

    @Implementation
    protected void clearMatches() {
        matches = 0;
        active = 0;
    }
}
