package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlIgnoreList;
import com.obdator.security.browser.controls.ActivityToolbarOrder;
import com.obdator.security.browser.controls.ToolbarSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The browser settings screen: each setting reaches the tabs; the toolbar tools and their order. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesTest {

    private String base;
    private ActivityController<ActivitySecureWebMain> browser;
    private Intent settingsIntent;
    private ActivityBrowserPreferences settings;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        ReflectionHelpers.setStaticField(UrlIgnoreList.class, "entries", null);
        base = BrowserTestSupport.base();
        browser = BrowserTestSupport.start(base + "/a.html", null);
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        browser.get().onOptionsItemSelected(new RoboMenuItem(1008));
        settingsIntent = shadowOf(browser.get()).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(ActivityBrowserPreferences.class, settingsIntent).setup().get();
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private void click(String key) {
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
    }

    @Test
    public void settingsTakeEffectOnTheTabs() throws Exception {
        WebSettings tab = BrowserTestSupport.currentWebView().getSettings();
        ((CheckBoxPreference) pref("PREF_BROWSER_ENABLE_JAVASCRIPT")).setChecked(false);
        ((CheckBoxPreference) pref("PREF_BROWSER_ALLOW_JAVASCRIPT_OPEN_WINDOWS")).setChecked(true);
        ((CheckBoxPreference) pref("PREF_BROWSER_ENABLE_GEOLOCATION")).setChecked(true);
        ((CheckBoxPreference) pref("PREF_BROWSER_SAVE_FORM_DATA")).setChecked(true);
        ((CheckBoxPreference) pref("PREF_ENABLE_APP_CACHE")).setChecked(false);
        assertFalse(tab.getJavaScriptEnabled());
        assertTrue(tab.getJavaScriptCanOpenWindowsAutomatically());
        assertTrue(((RoboWebSettings) tab).getGeolocationEnabled());
        assertTrue(tab.getSaveFormData());
        assertFalse(((RoboWebSettings) tab).getAppCacheEnabled());

        // search provider and safe search shape the search a non-address in the bar becomes
        ((ListPreference) pref("PREF_BROWSER_SEARCH_PROVIDER")).setValue(settings.getString(BrowserStrings.browser_search_provider_bing_url));
        ((ListPreference) pref("PREF_BROWSER_SAFE_SEARCH_CRITERIA")).setValue("On");
        browser.get().addressEdit.setText("cheap flights");
        browser.get().addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://www.bing.com/search?q=cheap+flights&adlt=strict", shadowOf(BrowserTestSupport.currentWebView()).getLastLoadedUrl());

        // the start page, completed to an address, is what a new tab opens
        EditTextPreference startPage = (EditTextPreference) pref("PREF_BROWSER_START_PAGE");
        assertFalse(startPage.getOnPreferenceChangeListener().onPreferenceChange(startPage, base.substring(7) + "/b.html"));
        browser.get().onContextItemSelected(new RoboMenuItem(402));
        WebView opened = BrowserTestSupport.currentWebView();
        assertEquals(base + "/b.html", shadowOf(opened).getLastLoadedUrl());
        assertFalse(opened.getSettings().getJavaScriptEnabled());

        click("PREF_CLEAR_CACHE");
        assertTrue(shadowOf(opened).wasClearCacheCalled());

        UrlIgnoreList.add(settings, "www.malware-domain.test", ThreatType.KnownBadDomain, true);
        click("PREF_CLEAR_IGNORE_LIST");
        assertEquals(0, UrlIgnoreList.size(settings));

        // clear data (this app is the complete build): the browser is told to close its tabs
        click("PREF_CLEAR_DATA");
        Intent clear = shadowOf(settings).getNextStartedActivity();
        assertTrue(clear.getBooleanExtra("inSdkMode", false));
        browser.newIntent(clear);
        assertEquals(2, browser.get().tabManager.getPageCount());
    }

    @Test
    public void toolbarToolsAndTheirOrderChangeTheToolbar() {
        ActivitySecureWebMain main = browser.get();
        View find = ReflectionHelpers.getField(main, "findButton");
        assertEquals(null, find.getParent());

        click("PREF_TOOLBAR_CHOICES");
        ShadowActivity.IntentForResult choices = shadowOf(settings).getNextStartedActivityForResult();
        ToolbarSettings tools = Robolectric.buildActivity(ToolbarSettings.class, choices.intent).setup().get();
        ((CheckBoxPreference) tools.findPreference("PREF_TOOLBAR_FIND")).setChecked(true);
        shadowOf(settings).receiveResult(choices.intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // this narrow screen has room for three tools: the new one is offered in the menu
        assertEquals(null, find.getParent());
        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(1013) != null);

        click("PREF_TOOLBAR_ORDER");
        ShadowActivity.IntentForResult order = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<ActivityToolbarOrder> orderScreen = Robolectric.buildActivity(ActivityToolbarOrder.class, order.intent).setup();
        RadioGroup tools2 = orderScreen.get().findViewById(ViewIds.toolbar_order_tool_group);
        tools2.check(tools2.getChildAt(tools2.getChildCount() - 1).getId());
        orderScreen.get().findViewById(ViewIds.toolbar_order_top).performClick();
        orderScreen.pause();
        shadowOf(settings).receiveResult(order.intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // find, now first in the order, is on the toolbar and out of the menu
        assertEquals(main.addressBarLayout, find.getParent());
        menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertEquals(null, menu.findItem(1013));
    }
}
