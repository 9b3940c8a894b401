package com.obdator.security.browser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obdator.security.browser.contentmanagement.ImageSitePatterns;

import java.util.Date;

/**
 * The contract for a single browser tab: load progress, content, privacy, security, trust and
 * bookmark flags, page identity, favicon and navigation controls.
 */
public interface BrowserTab {

    void setProgress(int progress);

    void setContent(ImageSitePatterns content);

    void loadEntry(boolean openEmpty, BrowserChromeClient chromeClient);

    void setPrivate(boolean isPrivate);

    boolean isPrivate();

    void setSecure(boolean isSecure);

    boolean isSecure();

    void setTrusted(boolean isTrusted);

    boolean isTrusted();

    void setBookmarked(boolean isBookmarked);

    boolean isBookmarked();

    String getTitle();

    boolean isLoading();

    int getProgress();

    View getView();

    Date getLastAccessed();

    String getUrl();

    String getOriginalUrl();

    Bitmap getFavicon();

    BitmapDrawable getFaviconDrawable ();

    boolean hasFavicon();

    void reload();

    void stopLoading();

    void clearHistory();

    boolean canGoBack();
}
