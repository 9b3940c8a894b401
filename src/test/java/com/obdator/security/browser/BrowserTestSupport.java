package com.obdator.security.browser;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.obdator.security.browser.contentmanagement.ImageSitePatterns;
import com.obdator.security.browser.contentmanagement.SiteAccessPatterns;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    /** Paths the page server was asked for, in order. */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    private BrowserTestSupport() {
    }

    static synchronized String base() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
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

    /** The state a new process starts with: the browser keeps some of it in static fields. */
    static void resetProcessState() {
        ReflectionHelpers.setStaticField(ActivitySecureWebMain.class, "currentTab", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(ImageSitePatterns.class, "instance", null);
        ReflectionHelpers.setStaticField(SiteAccessPatterns.class, "instance", null);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "lastPass", null);
        ReflectionHelpers.setStaticField(LastPassHelper.class, "loggedIn", false);
    }

    /** Starts the browser with the given start page and intent (null: the launcher's). */
    static ActivityController<ActivitySecureWebMain> start(String startPage, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_BROWSER_START_PAGE", startPage).commit();
        ActivityController<ActivitySecureWebMain> controller = intent == null
                ? Robolectric.buildActivity(ActivitySecureWebMain.class)
                : Robolectric.buildActivity(ActivitySecureWebMain.class, intent);
        controller.setup();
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

    static List<String> requests() {
        return Collections.unmodifiableList(requests);
    }
}
