package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The intents the manifest declares, a local file path, and a vault site's address. */
@RunWith(RobolectricTestRunner.class)
public class BrowserIntentsTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        base = BrowserTestSupport.base();
    }

    private static String shown() {
        return shadowOf(BrowserTestSupport.currentWebView()).getLastLoadedUrl();
    }

    @Test
    public void declaredIntentsOpenTheRightPage() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (Intent declared : new Intent[] {new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")),
                new Intent(Intent.ACTION_SEARCH), new Intent(Intent.ACTION_WEB_SEARCH), new Intent(Intent.ACTION_SEND).setType("text/plain")}) {
            ResolveInfo info = pm.resolveActivity(declared.setPackage(RuntimeEnvironment.getApplication().getPackageName()), PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(declared.getAction(), ActivitySecureWebMain.class.getName(), info.activityInfo.name);
        }

        ActivityController<ActivitySecureWebMain> browser = BrowserTestSupport.start(base + "/a.html",
                new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/b.html")));
        assertEquals(base + "/b.html", shown());
        assertEquals(2, browser.get().tabManager.getPageCount());

        browser.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cheap flights"));
        assertEquals("https://www.google.com/search#q=cheap+flights", shown());
        browser.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, base.substring(7) + "/a.html"));
        assertEquals(base + "/a.html", shown());

        browser.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "a&b"));
        assertEquals("https://www.google.com/search#q=a%26b", shown());

        browser.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, base + "/b.html"));
        assertEquals(base + "/b.html", shown());
        int tabs = browser.get().tabManager.getPageCount();
        browser.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no address here"));
        assertEquals(tabs, browser.get().tabManager.getPageCount());

        // a page saved on the device, outside the app's own files
        File page = Files.createTempFile("saved", ".html").toFile();
        browser.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getAbsolutePath())));
        assertEquals("file://" + page.getAbsolutePath(), shown());
        // the app's own files are not shown
        File own = new File(browser.get().getFilesDir(), "own.html");
        Files.write(own.toPath(), BrowserTestSupport.PAGE_A.getBytes());
        browser.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(own.getAbsolutePath())));
        assertEquals("about:blank", shown());

        // a vault site opened from the site list
        browser.newIntent(new Intent(browser.get(), ActivitySecureWebMain.class).putExtra("url", base + "/a.html").putExtra("aid", "17"));
        assertEquals(base + "/a.html", shown());
    }

    @Test
    public void sharedTextWithNoAddressOpensTheStartPageOnAFreshStart() {
        ActivityController<ActivitySecureWebMain> browser = BrowserTestSupport.start(base + "/a.html",
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no address here"));
        assertEquals(base + "/a.html", shown());
        assertEquals(2, browser.get().tabManager.getPageCount());
    }
}
