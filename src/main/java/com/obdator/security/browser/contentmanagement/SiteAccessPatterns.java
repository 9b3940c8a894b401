package com.obdator.security.browser.contentmanagement;

import android.content.Context;

/**
 * The sites the browser may open. With no pattern saved every site is allowed; once patterns
 * are saved, only hosts matching one of them are.
 */
public class SiteAccessPatterns extends SitePatternMatcher {

    private static SiteAccessPatterns instance = null;

    public static SiteAccessPatterns getInstance(Context context) {
        if (instance == null) {
            instance = new SiteAccessPatterns(context);
        }
        return instance;
    }

    private SiteAccessPatterns(Context context) {
        super(context);
    }

    @Override
    protected String getPreferenceKey() {
        return "siteAccessSitePatterns";
    }

    public boolean isAllowed(String url) {
        return matchesUrl(url);
    }

    @Override
    protected boolean suppressByDefault() {
        return true;
    }
}
