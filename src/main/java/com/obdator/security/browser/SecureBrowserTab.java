/*
 * Runs one browser tab as a WebView client: it creates, pauses, resumes and destroys a WebView on
 * demand, keeping the URL, title, favicon and a thumbnail when the view is gone. The tab manager
 * drives it through loadEntry, getView and the BrowserTab getters, which read the live WebView
 * only while the loaded flag is set and fall back to cached fields otherwise. Page events from the
 * WebView enforce site-access rules, image filtering and safe-search parameters, and report to the
 * owning activity while the tab is attached. Thumbnails are written as JPEG files named by
 * thumbName under the app's data directory, and the tab persists through toJSON and restoreState.
 */
package com.obdator.security.browser;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.engine.url.UrlGuard;
import com.obdator.security.browser.analytics.SecureLog;
import com.obdator.security.browser.contentmanagement.ImageSitePatterns;
import com.obdator.security.browser.contentmanagement.SiteAccessPatterns;

public class SecureBrowserTab extends WebViewClient implements DownloadListener, BrowserTab
{
    /**
     * Null until activate runs and set back to null by deactivate, so any method that touches it
     * directly must run only while a view exists.
     */
    WebView webView;
    ActivitySecureWebMain activity = null;
    /**
     * The activity's handler, used to post dialogs back to the UI thread;
     * onReceivedHttpAuthRequest reaches it as this.handler because its parameter of the same name
     * shadows this field.
     */
    private Handler handler = null;
    private TabManager tabCallback = null;
    /**
     * Cached page address, returned by getUrl whenever no WebView is loaded.
     */
    private String url = "about:blank";
    /**
     * Copy of the WebView's original URL taken in updateState; getTitle returns this value.
     */
    private String originalUrl = "about:blank";
    /**
     * Cached page title, which getOriginalUrl returns and toJSON stores under the "title" key.
     */
    private String title = null;
    private Bitmap favicon = null;
    Context context = null;
    private DownloadListenerImpl downloadListener;
    /**
     * Only written by setProgress and read by getProgress; init resets it to -1.
     */
    private int id = -1;
    /**
     * True while this tab's view is the one on screen; page events are forwarded to the activity
     * only while it is set.
     */
    private boolean attached;
    /**
     * True from loadCurrentUrl until deactivate; it selects between reading the live WebView and
     * the cached fields, and hasFavicon returns it.
     */
    private boolean loaded = false;
    /**
     * Set on every finished page and cleared once a new thumbnail has been captured, so capturing
     * happens at most once per page load.
     */
    private boolean thumbnailStale = false;
    private BitmapDrawable thumbnail;
    private Date lastUsed = new Date();
    /**
     * File name stem shared by the .jpg and .png thumbnail files; random for a new tab and
     * replaced by the saved value on restore.
     */
    private String thumbName = null;
    LastPassLoginDialog loginDialog = null;
    private boolean hasCertificate = false;
    /**
     * Set when a page starts and cleared by the first resource that is neither https nor a data
     * URL.
     */
    private boolean navigationPending = false;
    /**
     * Cleared and persisted while a thumbnail is being decoded, then set again; a saved false
     * marks a tab whose thumbnail load never finished.
     */
    private boolean safe = true;
    
    /**
     * Shared by every tab and looked up by reflection on the first activate; until then
     * pauseWebView and resumeWebView do nothing.
     */
    private static Method pauseMethod = null;
    private static Method resumeMethod = null;
    private boolean methodsLoaded = false;
    /**
     * Block page that a request was redirected to, so later requests for that same page skip the
     * site-access check instead of looping.
     */
    private Uri redirectUri = null;
    private ImageSitePatterns contentFilter = null;

    public SecureBrowserTab(ActivitySecureWebMain i_activity, TabManager tabManager)
    {
        init(i_activity, tabManager);
    }

    /**
     * restoreState must run before the thumbnail step, because it supplies both thumbName and the
     * saved safe flag. A tab saved as not safe had its process stop during a thumbnail decode, so
     * its .jpg and .png files are deleted instead of being read again.
     */
    public SecureBrowserTab(ActivitySecureWebMain i_activity, JSONObject jsonObj, TabManager tabManager)
    {
        init(i_activity, tabManager);
        restoreState(jsonObj);
        if (safe)
        {
            thumbnail = loadThumbnail();
        }
        else
        {
            File assocThumbnail = new File(getThumbDir(), thumbName + ".jpg");
            assocThumbnail.delete();
            new File(getThumbDir(), thumbName + ".png").delete();
        }
    }

    /**
     * Shared by both constructors; the random UUID gives each new tab its own thumbnail file name,
     * and the start page from preferences becomes the URL that the first activate loads.
     */
    private void init(ActivitySecureWebMain i_activity, TabManager tabManager)
    {
        context = i_activity;
        activity = i_activity;
        id = -1;
        tabCallback = tabManager;
        contentFilter = ImageSitePatterns.getInstance(i_activity);
        favicon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.favicon_blank);
        thumbName = UUID.randomUUID().toString();
        downloadListener = new DownloadListenerImpl(i_activity, i_activity.getHandler());
        handler = activity.getHandler();

        // Default browser settings
        url = PreferenceStore.getString(i_activity, "PREF_BROWSER_START_PAGE");
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Called from onPageFinished. It copies title, URL and original URL from the WebView, falling
     * back to the URL when no original URL is reported, and keeps the previous favicon when the
     * page has none. A detached tab captures its thumbnail at once; an attached tab only marks it
     * stale, and the capture happens later in loadEntry or getFaviconDrawable.
     */
    public void updateState()
    {
        try
        {
            title = webView.getTitle();
            if (null != webView.getFavicon())
            {
                favicon = webView.getFavicon();
            }
            url = webView.getUrl();
            if (null == webView.getOriginalUrl())
            {
                originalUrl = url;
            }
            else
            {
                originalUrl = webView.getOriginalUrl();
            }

            lastUsed = new Date();
            thumbnailStale = true;
            if(!isAttached())
            {
                refreshThumbnailIfNeeded();
            }
        }
        catch (Exception ex)
        {
            SecureLog.warn("SecureBrowserTab.update: ", ex);
        }
        // Evaluated outside the try so the certificate flag is updated even when reading the other
        // state throws.
        hasCertificate = (null == webView.getCertificate()) ? false : true;
        SecureLog.debug("Page loaded: " + title);
    }

    /**
     * Snapshots URL, title and favicon before destroying the view, and clearing loaded first makes
     * the getters return these cached values from then on. Does nothing for a tab that was never
     * loaded.
     */
    public void deactivate()
    {
        SecureLog.debug("Deactivating Page: " + title);
        if (loaded)
        {
            loaded = false;

            url = webView.getUrl();
            title = webView.getTitle();
            favicon = webView.getFavicon();

            webView.destroy();
            webView = null;
            System.gc();
        }
    }

    /**
     * Sends the URL to the download listener with the current user agent, no content disposition
     * or MIME type, and length 0; an IllegalArgumentException from the listener becomes a toast.
     */
    public void startDownload(String url)
    {
        try
        {
            downloadListener.onDownloadStart(url, webView.getSettings().getUserAgentString(), "", "", 0);
        }
        catch (IllegalArgumentException e)
        {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadEntry(boolean isActiveView, BrowserChromeClient chromeClient)
    {
        if (!isActiveView)
        {
            this.refreshThumbnailIfNeeded();
            setDetached();
            pauseWebView();
            if (null != webView)
            {
                webView.setWebChromeClient(chromeClient);
            }
        }

        else if (!hasFavicon())
        {
            activate();
            setAttached();
            webView.setWebChromeClient(chromeClient);
            loadCurrentUrl();
        }

        else
        {
            setAttached();
            webView.setWebChromeClient(chromeClient);
            resumeWebView();
        }
    }

    /**
     * The only place that sets loaded to true, so the getters switch to reading the live WebView
     * from here on.
     */
    private void loadCurrentUrl()
    {
        loaded = true;
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void activate()
    {
        SecureLog.debug("Activating Page: " + title);

        webView = new WebView(context);
        webView.setFocusable(true);

        webView.setWebViewClient(this);

        WebSettings settings = webView.getSettings();

        setJavaScriptEnabled(PreferenceStore.getBoolean(context, "PREF_BROWSER_ENABLE_JAVASCRIPT"));
        setJavaScriptOpenWindows(PreferenceStore.getBoolean(context, "PREF_BROWSER_ALLOW_JAVASCRIPT_OPEN_WINDOWS"));
        applySaveFormData(settings, PreferenceStore.getBoolean(context, "PREF_BROWSER_SAVE_FORM_DATA"));
        applyGeolocation(settings, PreferenceStore.getBoolean(context, "PREF_BROWSER_ENABLE_GEOLOCATION"));

        String agent = PreferenceStore.getString(context, "PREF_BROWSER_USER_AGENT");
        // Any preference value other than "default", in any letter case, replaces the user agent
        // string.
        if (!agent.equalsIgnoreCase("default")) {settings.setUserAgentString(agent);}

        settings.setSavePassword(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        applyAppCache(settings, PreferenceStore.getBoolean(context, "PREF_ENABLE_APP_CACHE"));

        // Database
        settings.setDatabaseEnabled(true);
        // Web databases live in the app-private "database" directory.
        String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);

        webView.setOnTouchListener(new FocusOnTouchListener(this));

        // Image loading is set from the content filter before any page load; this does not load
        // the URL itself, and loadCurrentUrl does that.
        loadUrlWithFilter(url, false);

        loadPauseResumeMethods();
    }

    /**
     * about: pages never produce a thumbnail: the case-insensitive prefix test means "ABOUT:blank"
     * also clears the stale flag. Otherwise a capture happens only if a page is loaded and has
     * changed since the last capture.
     */
    private void refreshThumbnailIfNeeded()
    {
        if ((null != url) && url.regionMatches(true, 0, "about:", 0, 6))
        {
            thumbnailStale = false;
        }
        if (loaded && thumbnailStale)
        {
            thumbnail = captureThumbnail();
            thumbnailStale = false;
        }
    }

    /**
     * Draws the whole WebView picture into an RGB_565 bitmap, crops its top-left corner to the
     * thumbnail size, writes that as JPEG quality 20, then reloads the result from disk. Because
     * the return value always comes from loadThumbnail, a failed capture still yields the previous
     * file if one exists.
     */
    private BitmapDrawable captureThumbnail()
    {
        SecureLog.debug("Refreshing thumbnail: " + this.title);
        BitmapDrawable thumb = null;
        String thumbDir = getThumbDir().getAbsolutePath();

        Picture picture = webView.capturePicture();
        if (null != picture)
        {
            int picture_width = picture.getWidth();
            int picture_height = picture.getHeight();
            if ((picture_height > 0) && (picture_width > 0))
            {
                Bitmap bitmap = null;
                
                try
                {
                    // A full-page bitmap can be very large; the errors are logged and leave bitmap
                    // null, skipping the thumbnail without failing the caller.
                    bitmap = Bitmap.createBitmap(picture_width, picture_height, Bitmap.Config.RGB_565);
                }
                catch (OutOfMemoryError e)
                {
                    SecureLog.warn("Failed to create bitmap for web view: " + e.toString() );
                    bitmap = null;
                }
                catch (Exception e)
                {
                    SecureLog.warn("Failed to create bitmap for web view: " + e.toString() );
                    bitmap = null;
                }
                
                if (bitmap != null)
                {
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawPicture(picture);
                }
                
                if (bitmap != null)
                {
                    // The crop is limited by the page size. For example, with a 1080x3000 picture
                    // and target sizes of 600 and 400, the crop is 600x400; with a 500x300 picture
                    // it becomes 500x300.
                    int thumb_width = activity.getMinSideSixtyPercent();
                    int thumb_height = activity.getThirtyPercentHeight();
                    if (picture_width < thumb_width)
                    {
                        thumb_width = picture_width;
                    }
                    if (picture_height < thumb_height)
                    {
                        thumb_height = picture_height;
                    }

                    Bitmap thumbnail = bitmap;
                	
                    try
                    {
                        thumbnail = Bitmap.createBitmap(bitmap, 0, 0, thumb_width, thumb_height);
                    }
                    catch (OutOfMemoryError e)
                    {
                        SecureLog.warn("Failed to obtain thumbnail from webview: " + e.toString() );
                        thumbnail = null;
                    }
                    catch (Exception e)
                    {
                        SecureLog.warn("Failed to obtain thumbnail from webview: " + e.toString() );
                        thumbnail = null;
                    }

                    if (null != thumbnail)
                    {
                        File imageFile = new File(thumbDir, thumbName + ".jpg");
                        FileOutputStream imageStream = null;
                        try
                        {
                            imageStream = new FileOutputStream(imageFile);
                        }
                        catch (FileNotFoundException e)
                        {
                            SecureLog.warn("Failed to open image file for '" + title + "'", e);
                        }
                        if (null != imageStream)
                        {
                            // The cropped bitmap is recycled right after compressing; when the
                            // crop fails, only the full bitmap is recycled below.
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 20, imageStream);
                            thumbnail.recycle();
                            try
                            {
                                imageStream.close();
                            }
                            catch (IOException e)
                            {
                                // A stream that fails to close may have left a partial file, so
                                // the file is removed rather than kept.
                                imageFile.delete();
                            }
                        }
                    }
                    bitmap.recycle();
                }
            }
        }

        thumb = loadThumbnail();
        return thumb;
    }

    /**
     * Reads the thumbnail file, .jpg first and then .png, decodes it at the target width and crops
     * its height to at most the activity's thirty-percent height. If the decoded bitmap is
     * narrower than the target width, createBitmap throws and the catch leaves image null. Returns
     * null when no file exists or decoding fails.
     */
    private BitmapDrawable loadThumbnail()
    {
        BitmapDrawable image = null;
        try
        {
            File thumbDir = getThumbDir();
            String thumbDirName = thumbDir.getAbsolutePath();
            // Persisting false before decoding means that if the process dies here, the saved
            // state tells the restoring constructor to delete this thumbnail.
            setSafe(false);
            if (thumbDir.exists())
            {
                File thumbFile = new File(thumbDirName, thumbName + ".jpg");
                if (!thumbFile.exists())
                {
                    thumbFile = new File(thumbDirName, thumbName + ".png");
                }
                if (thumbFile.exists())
                {
                	Bitmap thumbBitmap = null;
                	
                    try
                    {
                        int thumbWidth = activity.getMinSideSixtyPercent();
                        int thumbHeight = activity.getThirtyPercentHeight();
                    	
                        thumbBitmap = new ThumbnailLoader(context, thumbFile, thumbWidth).getThumbnail();
                        if (thumbBitmap != null)
                        {
                            int height = thumbBitmap.getHeight() < activity.getThirtyPercentHeight() ? thumbBitmap.getHeight() : thumbHeight;
                            try
                            {
                                image = new BitmapDrawable(Bitmap.createBitmap(thumbBitmap, 0, 0, thumbWidth, height));
                            }
                            catch (OutOfMemoryError e)
                            {
                                SecureLog.warn("Failed to create drawable bitmap due to insufficient memory: " + e.toString() );
                                image = null;
                            }
                            catch (Exception e)
                            {
                                SecureLog.warn("Failed to create drawable bitmap due to insufficient memory: " + e.toString() );
                                image = null;
                            }
                        }
                        else
                        {
                        	image = null;
                        }
                    }
                    catch (OutOfMemoryError e)
                    {
                        SecureLog.verbose("error loading bitmap: " + thumbFile.getAbsolutePath(), e);
                    }
                    catch (Exception e)
                    {
                        SecureLog.verbose("error loading bitmap: " + thumbFile.getAbsolutePath(), e);
                    }
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            // no thumbnail available
        }
        catch (Exception e)
        {
            // no thumbnail available
        }
        // Reached after both success and caught failures, so the saved flag goes back to true
        // unless the process stopped during decoding.
        setSafe(true);
        SecureLog.debug("Refreshed thumbnail: "+this.title);
        return image;
    }

    /**
     * Creates dataDir/thumb on first use; no result of mkdirs is checked, so callers still test
     * whether the directory exists.
     */
    private File getThumbDir()
    {
        String thumbDirName = context.getApplicationInfo().dataDir + "/thumb";
        File thumbDir = new File(thumbDirName);
        if (!thumbDir.exists())
        {
            thumbDir.mkdirs();
        }
        return thumbDir;
    }

    /**
     * Applies the image filter for the new address and then loads it; webView must already exist,
     * or this throws.
     */
    public void loadUrl(String data)
    {
        loadUrlWithFilter(data, false);
        
        webView.loadUrl(data);
        webView.requestFocus();
    }

    @Override
    public boolean canGoForward()
    {
        boolean result = (null != webView) && webView.canGoForward();
        return result;
    }

    @Override
    public boolean canGoBack()
    {
        boolean result = (null != webView) && webView.canGoBack();
        return result;
    }

    @Override
    public boolean goBack()
    {
        boolean result = canGoBack();
        if (result) webView.goBack();
        return result;
    }

    @Override
    public boolean goForward()
    {
        boolean result = canGoForward();
        if (result) webView.goForward();
        return result;
    }

    /**
     * Returns the original URL captured by updateState, not the page title.
     */
    @Override
    public String getTitle()
    {
        return originalUrl;
    }

    /**
     * Deletes this tab's thumbnail file, the .jpg if present and otherwise the .png, and destroys
     * the WebView if there is one. The result is true only when a file was actually deleted.
     */
    @Override
    public boolean isLoading()
    {
        boolean deleted = false;
        File thumbDir = getThumbDir();
        File thumb = null;

        thumb = new File(thumbDir.getAbsolutePath()+"/"+thumbName+".jpg");
        if (thumb.exists())
        {
            deleted = thumb.delete();
        }
        else
        {
            thumb = new File(thumbDir.getAbsolutePath()+"/"+thumbName+".png");
            if (thumb.exists())
            {
                deleted = thumb.delete();
            }
        }

        if(webView != null)
            webView.destroy();
        
        return deleted;
    }

    /**
     * The dialog is posted through the SslErrorHandler itself, and the proceed and cancel
     * listeners both hold that handler so the user's choice can be passed back to the WebView.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler errorHandler, SslError error)
    {
        SslProceedClickListener proceedListener = new SslProceedClickListener(this, errorHandler);
        SslCancelClickListener cancelListener = new SslCancelClickListener(this, errorHandler);
        errorHandler.post(new SslErrorDialogRunnable(this, proceedListener, cancelListener));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        return null;
    }

    /**
     * Returning true keeps the WebView from loading the URL. Intent URIs that handleExternalUrl
     * handles come first; then any scheme other than http, https, about, inline, javascript or
     * empty is sent to another app. For example, "geo:1,2" yields the scheme "geo" and an
     * ACTION_VIEW intent. When no app accepts it, the default WebViewClient decision applies.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean result = true;
        // Set on every navigation so downloads started from this view reach the tab's listener.
        view.setDownloadListener(downloadListener);

        // See if we can handle the URL...
        result = handleExternalUrl(url);
        if (!result)
        {
            int pos = (null == url) ? -1 : url.indexOf(':');
            if (pos != -1)
            {
                try
                {
                    String scheme = url.substring(0, pos);
                    if (!scheme.equals("http") && !scheme.equals("https") &&
                        !scheme.equals("about") && !scheme.equals("inline") &&
                        !scheme.equals("javascript") && !scheme.equals(""))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        result = true;
                        return result;
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    // Nothing to do.
                }
            }
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    /**
     * Returns true only when the URL parses as an intent URI, no installed activity resolves it,
     * and it names a package; in that case a market search for that package is opened. Resolvable
     * intents, intents without a package and unparsable URIs return false, so the WebView or the
     * scheme check handles them.
     */
    boolean handleExternalUrl(String url)
    {
        boolean result = true;
        Intent intent = null;

        try
        {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        }
        catch (URISyntaxException except) 
        {
            SecureLog.warn("Browser", "Bad URI " + url + ": " + except.getMessage());
            return false;
        }

        if (context.getPackageManager().resolveActivity(intent, 0) == null)
        {
            final String packagename = intent.getPackage();
            if (packagename != null)
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try
                {
                    context.startActivity(intent);
                    SecureLog.debug("startActivityForUrl!");
                }
                catch (ActivityNotFoundException e)
                {
                    SecureLog.warn("Browser", "No activity for " + url + ": " + e.getMessage());
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        } 
        
        return result;
    }

    private synchronized boolean isAttached()
    {
        return attached;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        if(isAttached())
        {
            activity.onPageStarted(view, url);
        }
        if (!(url.startsWith("file://") || url.startsWith("/") || url.startsWith("about:")))
        {
            Uri requested = Uri.parse(url);

            // The page that was last redirected to as the block page bypasses the access check, so
            // a block page that is itself filtered cannot redirect to itself forever.
            if (!isSamePage(redirectUri, requested))
            {
                // block content not permitted by preferences
                SiteAccessPatterns patternParser = SiteAccessPatterns.getInstance(context);
                if (!patternParser.isAllowed(url))
                {
                    // The block page from preferences is used only if it passes the same access
                    // rules; otherwise the tab falls back to about:blank.
                    String blockUrl = URLUtil.guessUrl(PreferenceStore.getString(context, "PREF_BROWSER_BLOCK_URL"));
                    if (!patternParser.isAllowed(blockUrl))
                    {
                        blockUrl = null;
                    }

                    if ((blockUrl != null) && (blockUrl.length() > 0))
                    {
                        Uri blockUri = Uri.parse(blockUrl);
                        // A block address without a scheme is guessed once more, for example by
                        // turning a bare host into an http URL; if it still has no scheme,
                        // about:blank is used.
                        if (blockUri.getScheme() == null)
                        {
                            blockUrl = URLUtil.guessUrl(blockUrl);
                            blockUri = Uri.parse(blockUrl);
                        }
                        if (blockUri.getScheme() != null)
                        {
                            // When the blocked request already is the block page, that page is
                            // remembered and loading continues rather than restarting the same
                            // page.
                            if (isSamePage(requested, blockUri))
                            {
                                redirectUri = blockUri;
                                blockUrl = null;
                            }
                        }
                        else
                        {
                            blockUrl = "about:blank";
                        }
                    }
                    else
                    {
                        blockUrl = "about:blank";
                    }
                    if (blockUrl != null)
                    {
                        // Stops the disallowed page before loading the replacement, and the return
                        // skips filtering and safe-search handling for the blocked URL.
                        view.stopLoading();
                        view.loadUrl(blockUrl);
                        return;
                    }
                }
            }

            // apply image filtering for this site
            loadUrlWithFilter(url, false);
            
            UrlGuard.openSafeBrowsing(context, url);
            
            navigationPending = true;
            
            // Check for content safety...
            String safe = PreferenceStore.getString(context, "PREF_BROWSER_SAFE_SEARCH_CRITERIA");
            // Any criteria value except exactly "Off" turns the safe-search rules on.
            boolean safeSearch = !safe.equals("Off");
            
            if (safeSearch)
            {
            	if (url.contains("account/general"))
            	{
            		view.loadUrl("about:blank");
            	}
            }
            
            if (safeSearch)
            {
            	if (url.contains("preferences/preferences;"))
            	{
                     view.loadUrl("about:blank");
       		}
            }
            
            // Each search engine has its own safe search parameter.

            if (url.contains(context.getString(BrowserStrings.browser_search_provider_google_url).substring(12, context.getString(BrowserStrings.browser_search_provider_google_url).length())))
            {
            	if (safeSearch)
            	{
            		// "safe=strict" enables strict safe search
            		if (!url.contains("safe=strict"))
            		{
            			view.loadUrl(url + "&safe=strict");
            		}
            	}
            }
            else if (url.contains(context.getString(BrowserStrings.browser_search_provider_base_bing_url)))
            {
               if (safeSearch)
               {
            	   // "adlt=strict" specifies that safe search is enabled
            	   if (!url.contains("adlt=strict"))
            	   {
            		   view.loadUrl(url + "&adlt=strict");
            	   }
               }
            }
            else if (url.contains(context.getString(BrowserStrings.browser_search_provider_base_yahoo_url)))
            {
               if (safeSearch)
               {
            	   // "vm=r" specifies that safe search is enabled
            	   if (!url.contains("vm=r"))
            	   {
            		   view.loadUrl(url + "&vm=r");
            	   }
               }
            }
        }
    }

    private boolean isSamePage(Uri first, Uri second)
    {
        boolean result = (null != first) && (null != second);
        if (result)
        {
            result = (null != first.getHost()) && (null != second.getHost()) && 0 == first.getHost().compareToIgnoreCase(second.getHost());
            if (result)
            {
                List<String> firstPathSegs = first.getPathSegments();
                List<String> secondPathSegs = second.getPathSegments();

                int count = firstPathSegs.size();
                result = count == secondPathSegs.size();
                if (result)
                {
                    for (int i = 0; i < count; ++i)
                    {
                        result = 0 == firstPathSegs.get(i).compareToIgnoreCase(secondPathSegs.get(i));
                        if (!result) break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public synchronized void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        this.updateState();
        if (isAttached())
        {
            activity.onPageFinished(view, this, url);
        }
        if (!url.regionMatches(true, 0, "about:", 0, 6))
        {            
            SiteManager.recordVisit(context, getOriginalUrl(), getUrl(), getTitle(), getFavicon());
        }
    }
    
    @Override
    public void onLoadResource(WebView view, String url)
    {
        super.onLoadResource(view, url);
        // Once any resource other than https or a data URL loads, the flag stays false until the
        // next page starts, so it is true only while every resource so far has been secure.
        if (navigationPending)
        {
            boolean secureResource = URLUtil.isHttpsUrl(url) || URLUtil.isDataUrl(url);
            if (!secureResource)
            {
                navigationPending = false;
            }
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        SecureLog.debug("download: " + url);
    }

    @Override
    public void onFormResubmission (WebView view, Message dontResend, Message resend)
    {
        MessageSendClickListener dontResendMessageListener = new MessageSendClickListener(this, resend);
        ResendMessageClickListener resendMessageListener = new ResendMessageClickListener(this, dontResend);
        handler.post(new PostDataConfirmRunnable(this, dontResendMessageListener, resendMessageListener));
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, HttpAuthHandler handler, String host, String realm)
    {
        String username = null;
        String password = null;

        if (handler.useHttpAuthUsernamePassword() && (null != view))
        {
            String[] cred = view.getHttpAuthUsernamePassword(host, realm);
            if ((null != cred) && (cred.length == 2))
            {
                username = cred[0];
                password = cred[1];
            }
        }

        if ((null != username) && (null != password))
        {
            handler.proceed(username, password);
        }
        else
        {
            if(ActivitySecureWebMain.isPasswordMgmtEnabled(context))
            {
                if (LastPassHelper.handleHttpAuth(activity, view, handler, host, realm))
                    return;
                // A BadTokenException means the activity's window can no longer show the menu; it
                // is ignored and the flow continues to the dialog.
                try { activity.openContextMenu(view); } catch (WindowManager.BadTokenException e) {/* no problem */}
                // The vault's menu keeps the request while it offers accounts for it.
                if (LastPassHelper.basicAuthHandler == handler)
                    return;
            }
            this.handler.post(new HttpAuthRunnable(this, host, realm));
        }
    }

    /**
     * A missing "url" or "thumb" key stops the restore before safe is touched, so the tab keeps
     * its default of true. safe is cleared before "safe" is read, so a saved tab without that key
     * restores as not safe. The cached title defaults to null when absent.
     */
    public void restoreState(JSONObject jsonObj)
    {
        if (null != jsonObj)
        {
            try
            {
                url = jsonObj.getString("url");
                thumbName = jsonObj.getString("thumb");
                loaded = false;
                safe = false;
                title = jsonObj.optString("title", null);
                safe = jsonObj.getBoolean("safe");
            }
            catch (JSONException e)
            {
            }
        }
    }

    /**
     * Stores the title from getOriginalUrl under "title", which restoreState reads back into the
     * same field, along with the URL, thumbnail stem and safe flag. Returns null if building the
     * object fails.
     */
    public JSONObject toJSON()
    {
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject();
            String url = getOriginalUrl();
            jsonObj.put("title", url);
            url = getUrl();
            jsonObj.put("url", url);
            jsonObj.put("thumb", thumbName);
            jsonObj.put("safe", safe);
        }
        catch (JSONException ex)
        {
            SecureLog.warn("toJSON - JSONException: ", ex);
            jsonObj = null;
        }
        return jsonObj;
    }

    /**
     * Stores the value in id rather than tracking page progress; getProgress returns the same
     * value.
     */
    @Override
    public synchronized void setProgress(int i_progress)
    {
        id = i_progress;
    }

    public synchronized void setAttached()
    {
        attached = true;
    }

    public synchronized void setDetached()
    {
        attached = false;
    }

    @Override
    public synchronized int getProgress()
    {
        return id;
    }

    /**
     * Builds the WebView on first request but does not set loaded, so the getters keep returning
     * cached values until loadCurrentUrl runs.
     */
    @Override
    public synchronized View getView()
    {
        if (webView == null)
        {
            activate();
        }
        return webView;
    }

    @Override
    public synchronized Date getLastAccessed()
    {
        return lastUsed;
    }

    /**
     * While loaded, this also updates the cached URL from the WebView, so the last value is kept
     * after deactivate.
     */
    @Override
    public synchronized String getUrl()
    {
        if (loaded)
        {
            url = webView.getUrl(); 
        }
        return url;
    }

    /**
     * Returns the page title despite the name. For an address containing "about:", the URL is used
     * as the title, since such pages give no useful title.
     */
    @Override
    public synchronized String getOriginalUrl()
    {
        if (loaded)
        {
            title = webView.getTitle();
            if ((url != null) && url.contains("about:"))
            {
                title = url;
            }
        }
        return title;
    }

    /**
     * Always returns a bitmap: a null favicon from the WebView or the cache is replaced by the
     * blank favicon resource.
     */
    @Override
    public synchronized Bitmap getFavicon()
    {
        if (loaded)
        {
            favicon = webView.getFavicon(); 
        }
        if (null == favicon)
        {
            favicon= BitmapFactory.decodeResource(context.getResources(), DrawableIds.favicon_blank);
        }
        return favicon;
    }

    /**
     * Returns the page thumbnail, refreshed first if stale, or a blank thumbnail resource when
     * none could be loaded.
     */
    @Override
    public BitmapDrawable getFaviconDrawable()
    {
        refreshThumbnailIfNeeded();
        if (null == thumbnail)
        {
            thumbnail = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), DrawableIds.thumbnail_blank));
        }
        return thumbnail;
    }

    @Override
    public synchronized boolean hasFavicon()
    {
        return loaded;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {   
        SecureLog.error(String.format("Error (%d): %s loading %s", errorCode, description, failingUrl));
    }

    /**
     * pauseWebView and resumeWebView call WebView.onPause and onResume through the reflected
     * methods; a failed invocation is only logged.
     */
    public void pauseWebView()
    {
        if (null != pauseMethod)
        {
            try
            {
                if (null != webView)
                {
                    pauseMethod.invoke(webView);
                }
            }
            catch (IllegalArgumentException e)
            {
                SecureLog.error("CustomWebView", "doOnPause(): " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                SecureLog.error("CustomWebView", "doOnPause(): " + e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                SecureLog.error("CustomWebView", "doOnPause(): " + e.getMessage());
            }
        }
    }

    public void resumeWebView()
    {
        if (null != resumeMethod)
        {
            try
            {
                if (null != webView)
                {
                    resumeMethod.invoke(webView);
                }
            }
            catch (IllegalArgumentException e)
            {
                SecureLog.error("CustomWebView", "doOnResume(): " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                SecureLog.error("CustomWebView", "doOnResume(): " + e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                SecureLog.error("CustomWebView", "doOnResume(): " + e.getMessage());
            }
        }
    }

    /**
     * Marks the lookup done even when it fails, so this tab does not retry; the methods stay null
     * and pause and resume become no-ops.
     */
    private void loadPauseResumeMethods()
    {
        if (!methodsLoaded)
        {
            try
            {
                pauseMethod = WebView.class.getMethod("onPause");
                resumeMethod = WebView.class.getMethod("onResume");
            }
            catch (SecurityException e)
            {
                SecureLog.error("CustomWebView", "loadMethods(): " + e.getMessage());
                pauseMethod = null;
                resumeMethod = null;
            }
            catch (NoSuchMethodException e)
            {
                SecureLog.error("CustomWebView", "loadMethods(): " + e.getMessage());
                pauseMethod = null;
                resumeMethod = null;
            }
            methodsLoaded = true;
        }
    }

    /**
     * Every change saves all open pages through the tab manager, so the flag on disk follows the
     * thumbnail decode in loadThumbnail.
     */
    public void setSafe(boolean i_safe)
    {
        safe = i_safe;
        if (tabCallback != null)
        {
            tabCallback.saveOpenPages();
        }
    }

    @Override
    public void reload()
    {
        if (null != webView)
        {
            webView.clearCache(true);
            CookieManager cookieManager = CookieManager.getInstance();
            if (null != cookieManager)
            {
                cookieManager.removeAllCookie();
            }
        }
    }

    /**
     * Returns null without a WebView, and every apply method checks for this, so the setters can
     * be called on a deactivated tab.
     */
    private WebSettings getSettings()
    {
        return (null == webView) ? null : webView.getSettings();
    }

    public void setJavaScriptEnabled(boolean value)
    {
        applyJavaScript(getSettings(), value);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applyJavaScript(WebSettings settings, boolean value)
    {
        if (null != settings)
        {
            settings.setJavaScriptEnabled(value);
        }
    }

    @Override
    public void setJavaScriptOpenWindows(boolean value)
    {
        applyJavaScriptOpenWindows(getSettings(), value);
    }

    private void applyJavaScriptOpenWindows(WebSettings settings, boolean value)
    {
        if (null != settings)
        {
            settings.setJavaScriptCanOpenWindowsAutomatically(value);
        }
    }

    @Override
    public void setSaveFormData(boolean value)
    {
        applySaveFormData(getSettings(), value);
    }

    private void applySaveFormData(WebSettings settings, boolean value)
    {
        if (null != settings)
        {
            settings.setSaveFormData(value);
        }
    }

    @Override
    public void setAppCache(boolean value)
    {
        applyAppCache(getSettings(), value);
    }

    /**
     * Enabling sets an 8*1024*1024 = 8,388,608 byte cache limit in the app cache directory with
     * the default cache mode; disabling only turns the flag off.
     */
    private void applyAppCache(WebSettings settings, boolean value)
    {
        if (null != settings)
        {
            settings.setAppCacheEnabled(value);
            if (value)
            {
                settings.setAppCacheMaxSize(8*1024*1024);
                // App cache path
                settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
                // Set Cache Mode
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
    }

    @Override
    public void setGeolocation(boolean value)
    {
        applyGeolocation(getSettings(), value);
    }

    private void applyGeolocation(WebSettings settings, boolean value)
    {
        if (null != settings)
        {
            settings.setGeolocationEnabled(value);
        }
    }

    @Override
    public void clearHistory()
    {
        if (null != webView)
        {
            webView.reload();
        }
    }

    @Override
    public void stopLoading()
    {
        if (null != webView)
        {
            webView.stopLoading();
        }
    }
    
    /**
     * A null filter allows all content; otherwise the WebView's current URL must not be
     * suppressed. webView must exist when a filter is set.
     */
    public boolean isContentAllowed()
    {
        return (null == contentFilter) || !contentFilter.isSuppressed(webView.getUrl());
    }

    @Override
    public boolean hasCertificate()
    {
        return hasCertificate;
    }

    public boolean isNavigationPending()
    {
        return navigationPending;
    }

    public SslCertificate getCertificate()
    {
        return webView.getCertificate();
    }
    
    /**
     * A null filter is ignored and the current one is kept; a new filter is applied to the cached
     * URL and the page is reloaded so the image setting takes effect.
     */
    @Override
    public void setContent(ImageSitePatterns contentFilter)
    {
        if (null != contentFilter)
        {
            this.contentFilter = contentFilter;
            loadUrlWithFilter(url, true);
        }
    }
    
    /**
     * Does nothing without a view, filter or URL. The image setting is written only when it
     * changes; hiding images also clears the in-memory cache so already fetched images are not
     * reused. A reload is done only when the caller asks for one.
     */
    private void loadUrlWithFilter(String url, boolean reload)
    {
        if (null != webView && null != contentFilter && null != url)
        {
            boolean showImages = !contentFilter.isSuppressed(url);
            WebSettings settings = webView.getSettings();
            if (settings.getLoadsImagesAutomatically() != showImages)
            {
                settings.setLoadsImagesAutomatically(showImages);
            }
            if (!showImages)
            {
                webView.clearCache(false);
            }
            
            if (reload)
            {
                webView.reload();
            }
        }
    }
}
