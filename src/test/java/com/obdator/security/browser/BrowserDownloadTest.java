package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A file link on an https page: the WebView hands it to the browser's download listener, which
 * posts a DownloadRequest; the Java download worker saves it under Download with the started and
 * completed notifications. The page server is an https server on 127.0.0.1 with a certificate made
 * for the test, which the test's TLS settings trust.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadTest {

    private HttpsServer server;
    /** The file is sent only once the test has seen the download's "started" notification. */
    private final CountDownLatch release = new CountDownLatch(1);
    private SSLSocketFactory oldFactory;
    private HostnameVerifier oldVerifier;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();

        File keys = Files.createTempDirectory("browser-tls").resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/files/")) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = (exchange.getRequestURI().getPath().equals("/files/report.txt") ? BrowserTestSupport.FILE : BrowserTestSupport.PAGE_A)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("127.0.0.1"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
    }

    @Test
    public void fileLinkIsSavedUnderDownloadWithNotifications() throws Exception {
        String base = "https://127.0.0.1:" + server.getAddress().getPort();
        ActivitySecureWebMain activity = BrowserTestSupport.start(base + "/a.html", null).get();
        WebView webView = BrowserTestSupport.currentWebView();
        BrowserTestSupport.finishLoad(webView);

        String link = base + "/files/report.txt";
        SecureBrowserTab tab = (SecureBrowserTab) ActivitySecureWebMain.currentTab;
        assertFalse(tab.shouldOverrideUrlLoading(webView, link));
        shadowOf(webView).getDownloadListener().onDownloadStart(link, webView.getSettings().getUserAgentString(),
                "attachment; filename=\"report.txt\"", "text/plain", BrowserTestSupport.FILE.length());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = waitForNotification(notifications, activity.getString(BrowserStrings.browser_download_title));
        assertEquals(String.format(activity.getString(BrowserStrings.browser_download_body), "report.txt"), shadowOf(shown.get(0)).getContentText());
        release.countDown();

        shown = waitForNotification(notifications, activity.getString(BrowserStrings.browser_download_title_complete));
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/report.txt");
        assertEquals(1, shown.size());
        assertEquals(saved.getAbsolutePath(), shadowOf(shown.get(0)).getContentText());
        assertEquals(BrowserTestSupport.FILE, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    private static List<Notification> waitForNotification(NotificationManager notifications, String title) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            if (shown.size() == 1 && title.equals(shadowOf(shown.get(0)).getContentTitle()))
                return shown;
            Thread.sleep(10);
        }
        throw new AssertionError("no notification " + title + ": " + shadowOf(notifications).getAllNotifications());
    }
}
