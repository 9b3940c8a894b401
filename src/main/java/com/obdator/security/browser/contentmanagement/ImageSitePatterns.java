/*
 * Image-suppression subclass of SitePatternMatcher, kept as one process-wide instance that loads
 * its list under its own preference key.
 */
package com.obdator.security.browser.contentmanagement;

import android.content.Context;

public class ImageSitePatterns extends SitePatternMatcher {

    private static ImageSitePatterns instance = null;
    
    public static ImageSitePatterns getInstance(Context context) {
        // Only the first caller's context is used, to load preferences; later calls return the
        // cached instance.
        if (instance == null) {
            instance = new ImageSitePatterns(context);
        }
        return instance;
    }
    
    private ImageSitePatterns(Context context) {
        super(context);
    }

    @Override
    protected String getPreferenceKey() {
        return "imageSuppressionSitePatterns";
    }
    
    public boolean isSuppressed(String url) {
        return matchesUrl(url);
    }
    
    @Override
    protected boolean suppressByDefault() {
        return false;
    }
}
