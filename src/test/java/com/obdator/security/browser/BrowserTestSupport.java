package com.obdator.security.browser;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.webkit.WebView;

import com.obdator.engine.EngineTestState;
import com.obdator.engine.url.UrlGuard;
import com.obdator.security.browser.contentmanagement.ImageSitePatterns;
import com.obdator.security.browser.contentmanagement.SiteAccessPatterns;
import com.obdator.standins.StandIns;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the browser tests: a page server on 127.0.0.1 (pages /a.html and /b.html, a
 * file /files/report.txt sent as an attachment) and a fresh start of the browser, with the
 * browser's process-wide state reset the way a new process would have it.
 */
final class BrowserTestSupport {

    static final String PAGE_A = "<html><head><title>Page A</title></head><body>A <a href=\"/b.html\">to b</a></body></html>";
    static final String PAGE_B = "<html><head><title>Page B</title></head><body>B</body></html>";
    static final String FILE = "report body\n";

    private static HttpServer server;
    private static final List<ActivitySecureWebMain> started = new ArrayList<>();

    private BrowserTestSupport() {
    }

    static synchronized String base() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String body = path.equals("/a.html") ? PAGE_A : path.equals("/b.html") ? PAGE_B : path.equals("/files/report.txt") ? FILE : null;
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    if (path.startsWith("/files/"))
                        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
                    exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain");
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(bytes);
                    }
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The state a new process starts with (the browser keeps some of it in static fields), and the stand-ins. */
    static void resetProcessState() {
        try {
            EngineTestState.newProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StandIns.start(RuntimeEnvironment.getApplication());
        // activities of earlier tests stay registered for URL checks when a test did not destroy them
        for (ActivitySecureWebMain old : started)
            UrlGuard.removeListener(old);
        started.clear();
        ReflectionHelpers.setStaticField(ActivitySecureWebMain.class, "currentTab", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(ImageSitePatterns.class, "instance", null);
        ReflectionHelpers.setStaticField(SiteAccessPatterns.class, "instance", null);
        LastPassHelper.cancelSessionTimer();
        ReflectionHelpers.setStaticField(LastPassHelper.class, "lastPass", null);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "loggedIn", false);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "accounts", new java.util.Vector());
        ReflectionHelpers.setStaticField(LastPassHelper.class, "formFills", new java.util.Vector());
        ReflectionHelpers.setStaticField(LastPassHelper.class, "pendingAction", null);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "pendingAccountId", null);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "basicAuthHandler", null);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "basicAuthUsernames", new java.util.Hashtable());
        ReflectionHelpers.setStaticField(LastPassHelper.class, "basicAuthPasswords", new java.util.Hashtable());
        ReflectionHelpers.setStaticField(LastPassHelper.class, "sessionTimedOut", true);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "unlockPending", false);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "passwordPrompting", false);
        LastPassLoginDialog.setDialogShowing(false);
        ReflectionHelpers.setStaticField(SiteManager.class, "database", null);
        ReflectionHelpers.setStaticField(SiteManager.class, "history", null);
        ReflectionHelpers.setStaticField(SiteManager.class, "bookmarks", null);
    }

    /** Starts the browser with the given start page and intent (null: the launcher's). */
    static ActivityController<ActivitySecureWebMain> start(String startPage, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_BROWSER_START_PAGE", startPage).commit();
        ActivityController<ActivitySecureWebMain> controller = intent == null
                ? Robolectric.buildActivity(ActivitySecureWebMain.class)
                : Robolectric.buildActivity(ActivitySecureWebMain.class, intent);
        controller.setup();
        started.add(controller.get());
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static WebView currentWebView() {
        return (WebView) ActivitySecureWebMain.currentTab.getView();
    }

    /**
     * What the WebView engine does when the last requested load succeeds: a history entry, then
     * the client's page callbacks.
     */
    static void finishLoad(WebView webView) {
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        pageShown(webView);
    }

    /** The client's page callbacks for the page the WebView now shows (after a load, back or forward). */
    static void pageShown(WebView webView) {
        String url = webView.getUrl();
        SecureBrowserTab tab = (SecureBrowserTab) shadowOf(webView).getWebViewClient();
        tab.onPageStarted(webView, url, null);
        tab.onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
    }

    /** A context-menu item for the list row at position, as the list's long press gives it. */
    static MenuItem listItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
