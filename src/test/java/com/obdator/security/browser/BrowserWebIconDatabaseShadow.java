/*
 * Stands in for the WebView provider's favicon database, which the JVM host (Robolectric) lacks:
 * WebIconDatabase.getInstance() asks the WebView factory and throws there. On a device of the
 * app's era it returns the provider's database; this one keeps no icons. Registered for every
 * test and for the start command in src/test/resources/robolectric.properties.
 */
package com.obdator.security.browser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class BrowserWebIconDatabaseShadow {

    private static WebIconDatabase instance;

    @Implementation
    protected static synchronized WebIconDatabase getInstance() {
        if (instance == null)
            instance = new NoIcons();
        return instance;
    }

    /** A database that stores nothing: no icon is ever reported to a listener. */
    static final class NoIcons extends WebIconDatabase {
        @Override public void open(String path) { }
        @Override public void close() { }
        @Override public void removeAllIcons() { }
        @Override public void requestIconForPageUrl(String url, IconListener listener) { }
        @Override public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) { }
        @Override public void retainIconForPageUrl(String url) { }
        @Override public void releaseIconForPageUrl(String url) { }
    }
}
