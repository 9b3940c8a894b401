package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Find in page, text zoom, view source (fetch and copy) and share, from the browser's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserFindingWebViewShadow.class)
public class BrowserPageToolsTest {

    private String base;
    private ActivitySecureWebMain activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        base = BrowserTestSupport.base();
        activity = BrowserTestSupport.start(base + "/a.html", null).get();
        webView = BrowserTestSupport.currentWebView();
        BrowserTestSupport.finishLoad(webView);
    }

    @Test
    public void findInPageCountsAndSteps() {
        activity.onOptionsItemSelected(new RoboMenuItem(1013));
        EditText input = activity.findViewById(ViewIds.edit_find);
        input.setText("b");
        activity.findViewById(ViewIds.find_search).performClick();

        // "b" is in "to b" and the href: the page text has one match outside the tags
        Button next = activity.findViewById(ViewIds.find_next);
        assertEquals(activity.getString(BrowserStrings.find_matches, 1, 1), next.getText().toString());
        activity.findViewById(ViewIds.find_close).performClick();
        assertEquals(android.view.View.GONE, activity.findViewById(ViewIds.find_bar).getVisibility());
    }

    @Test
    public void textZoomSetsTheTabsZoom() {
        activity.onOptionsItemSelected(new RoboMenuItem(1010));
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(ViewIds.text_zoom_bar);
        TextView label = dialog.findViewById(ViewIds.text_zoom_percent);
        assertEquals("100%", label.getText().toString());
        bar.setProgress(35);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("200%", label.getText().toString());
        assertEquals(200, webView.getSettings().getTextZoom());
    }

    @Test
    public void viewSourceFetchesThePageAndCopiesIt() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(1012));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(base + "/a.html", started.getStringExtra("url"));
        ViewUrlContents source = Robolectric.buildActivity(ViewUrlContents.class, started).setup().get();
        TextView text = source.findViewById(ViewIds.url_source);
        for (int i = 0; i < 100 && !text.getText().toString().equals(BrowserTestSupport.PAGE_A); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(BrowserTestSupport.PAGE_A, text.getText().toString());

        assertTrue(source.onContextItemSelected(new RoboMenuItem(100)));
        ClipboardManager clipboard = (ClipboardManager) source.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(BrowserTestSupport.PAGE_A, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareSendsThePageAddress() {
        activity.onContextItemSelected(new RoboMenuItem(302));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(base + "/a.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
