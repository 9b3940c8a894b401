/*
 * Declares what one browser tab offers to the rest of the browser: load progress and state,
 * content patterns, switches for web settings, page identity (title, current and original URL,
 * favicon, certificate presence, last access time), and back, forward, reload, stop and history
 * controls. Only the contract is declared here. Each implementing class decides how these map onto
 * the view returned by getView.
 */
package com.obdator.security.browser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obdator.security.browser.contentmanagement.ImageSitePatterns;

import java.util.Date;

/**
 * The contract for a single browser tab: load progress, content, web settings, page identity,
 * favicon and navigation controls.
 */
public interface BrowserTab {

    void setProgress(int progress);

    void setContent(ImageSitePatterns content);

    void loadEntry(boolean openEmpty, BrowserChromeClient chromeClient);

    void setJavaScriptOpenWindows(boolean enabled);

    boolean canGoForward();

    void setSaveFormData(boolean enabled);

    boolean canGoBack();

    void setAppCache(boolean enabled);

    boolean goBack();

    void setGeolocation(boolean enabled);

    boolean goForward();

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

    boolean hasCertificate();
}
