/*
 * Tab host with a Bookmarks tab and a History tab, plus a vault tab only when password management
 * is enabled. Each tab hosts its own activity, launched by an Intent. On-screen "more" button is
 * shown only on devices judged to lack a hardware Menu key. onResume picks the starting tab from
 * the intent's extras.
 */
package com.obdator.security.browser;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class ActivitySiteManager extends TabActivity {

    private TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_sitemanager);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tid1");
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tid2");
        tab1.setIndicator(getString(BrowserStrings.browser_bookmarks), getResources().getDrawable(DrawableIds.tabicon_bookmarks)).setContent(new Intent(this, TabBookmarks.class));
        tab2.setIndicator(getString(BrowserStrings.browser_history), getResources().getDrawable(DrawableIds.tabicon_history)).setContent(new Intent(this, TabHistory.class));
        // The order of addTab calls fixes the tab indices used in onResume: 0 is bookmarks, 1 is
        // history and 2 is the vault.
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        if (ActivitySecureWebMain.isPasswordMgmtEnabled(this)) {
            TabHost.TabSpec tab3 = tabHost.newTabSpec("tid3");
            tab3.setIndicator(getString(BrowserStrings.browser_vault), getResources().getDrawable(DrawableIds.tabicon_vault)).setContent(new Intent(this, TabLastPassSites.class));
            tabHost.addTab(tab3);
        }
        // Show the on-screen "more" button only if this device doesn't have a hardware Menu button:
        ImageView moreButtonView = (ImageView)findViewById(ViewIds.more);
        boolean hasMenuButton;
        // Before Honeycomb a menu key is assumed. From Ice Cream Sandwich on, the device is asked.
        // Honeycomb versions (API 11 to 13) fall to false, so they always get the on-screen
        // button.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        && ViewConfiguration.get(this).hasPermanentMenuKey())) {
            hasMenuButton = true;
        } else {
            hasMenuButton = false;
        }
        if (hasMenuButton) {
            moreButtonView.setVisibility(View.GONE);
        } else {
            // Only devices without a menu key get the listener; on other devices the button is
            // hidden and never wired.
            moreButtonView.setOnClickListener(new OptionsMenuClickListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check the intent to see which tab to show:
        Intent intent = getIntent();
        // Bookmarks wins when several extras are present. The vault check keeps index 2 from being
        // selected when that tab was never added. With none of these extras, the current tab is
        // left unchanged.
        if (intent.hasExtra("BOOKMARKS")) {
            tabHost.setCurrentTab(0);
        } else if (intent.hasExtra("HISTORY")) {
            tabHost.setCurrentTab(1);
        } else if (intent.hasExtra("VAULT") && ActivitySecureWebMain.isPasswordMgmtEnabled(this)) {
            tabHost.setCurrentTab(2);
        }
    }
}
