package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The about screen: the version and four links that open in the browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserAboutTest {

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
    }

    @Test
    public void aboutShowsVersionAndItsLinksOpenInTheBrowser() throws Exception {
        ActivitySecureWebMain browser = BrowserTestSupport.start(BrowserTestSupport.base() + "/a.html", null).get();
        browser.onOptionsItemSelected(new RoboMenuItem(1001));
        ActivitySecureWebAbout about = Robolectric.buildActivity(ActivitySecureWebAbout.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(ViewIds.aboutVersionText)).getText().toString());

        int[][] links = {{ViewIds.aboutWebrootLinkText, BrowserStrings.about_webroot_link_text, BrowserStrings.about_company_url},
                {ViewIds.aboutForumsLinkText, BrowserStrings.about_support_link_text, BrowserStrings.about_support_link_target},
                {ViewIds.openSourceLicenses, BrowserStrings.about_open_source_licenses, BrowserStrings.about_open_source_target},
                {ViewIds.aboutEulaLink, BrowserStrings.about_eula_label, BrowserStrings.about_eula_link_target}};
        for (int[] link : links) {
            TextView view = about.findViewById(link[0]);
            assertEquals(about.getString(link[1]), view.getText().toString());
            view.performClick();
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(ActivitySecureWebMain.class.getName(), opened.getComponent().getClassName());
            assertEquals(about.getString(link[2]), opened.getDataString());
        }
    }
}
