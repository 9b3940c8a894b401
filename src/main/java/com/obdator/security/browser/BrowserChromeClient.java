/*
 * Connects a WebView's chrome events to the main browser activity. Page progress drives the
 * activity's progress bar, and file choosers, geolocation prompts and pop-up windows are routed
 * through helpers or dialogs. Full-screen video swaps the browser layout for the activity's custom
 * view container. The class reads and writes activity fields such as customView,
 * customViewCallback, progressBar and tabManager directly, so it shares that state with the
 * activity's own hideCustomView and selectTab. A pop-up opened without a user gesture is held
 * until the user answers a dialog, whose listeners either call openPopupWindow or send the message
 * on unchanged.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obdator.security.browser.analytics.SecureLog;

final class BrowserChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Owning activity; every callback here works on its views and fields rather than on state of
	 * its own.
	 */
	final ActivitySecureWebMain activity;

	/**
	 * Inflated on the first request and reused for every later video.
	 */
	private View loadingView;

	BrowserChromeClient(ActivitySecureWebMain activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
	{
		// A fresh handler replaces any earlier one on each request; returning true tells the
		// WebView that this handler will answer filePathCallback.
		activity.fileUploadHandler = new FileUploadHandler(activity);
		activity.fileUploadHandler.openFileChooser(filePathCallback, fileChooserParams);

		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		activity.progressBar.setProgress(newProgress);

		// When a load completes the bar is reset to empty rather than left full, so 100 only shows
		// for an instant.
		if (newProgress == 100)
		{
			activity.progressBar.setProgress(0);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		super.onReceivedTitle(view, title);

		if (view.getUrl() == null)
		{
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon)
	{
		super.onReceivedIcon(view, icon);
	}

	/**
	 * Returning false lets the WebView handle the alert its usual way; only the one matching URL
	 * and message is confirmed here without a dialog.
	 */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		boolean handled = false;

		// Silently confirm a known script error alert on the Google home page
		if (url != null && url.equals("http://www.google.com/"))
		{

			if (message.equals("TypeError: Result of expression 'S.b.a' [null] is not an object."))
			{
				result.confirm();
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * The dialog cannot be cancelled, so exactly one of the two buttons answers the callback; the
	 * third argument false means the choice is not retained for later requests from that origin.
	 */
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
	{
		if (callback == null)
			return;

		DialogInterface.OnClickListener allowListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				callback.invoke(origin, true, false);
			}
		};
		DialogInterface.OnClickListener blockListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				callback.invoke(origin, false, false);
			}
		};

		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(origin)
				.setPositiveButton(BrowserStrings.allow, allowListener)
				.setNegativeButton(BrowserStrings.block, blockListener).setCancelable(false).create().show();
	}

	/**
	 * The web view container is emptied and the browser layout hidden before the check, so this
	 * happens even when the new view is refused.
	 */
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
	{
		activity.webViewContainer.removeAllViewsInLayout();
		activity.browserLayout.setVisibility(View.GONE);

		// Only one custom view is kept at a time; a second one is declined straight away through
		// its own callback.
		if (activity.customView != null)
		{
			callback.onCustomViewHidden();
		}
		else
		{
			activity.customViewContainer.addView(view);
			activity.customView = view;
			activity.customViewCallback = callback;
			activity.customViewContainer.setVisibility(View.VISIBLE);

			// When the focused child of a FrameLayout is a VideoView, this class registers as its
			// completion and error listener and starts playback itself.
			if (view instanceof FrameLayout)
			{
				FrameLayout parentLayout = (FrameLayout) view;
				if (parentLayout.getFocusedChild() instanceof VideoView)
				{
					VideoView videoView = (VideoView) parentLayout.getFocusedChild();
					videoView.setOnCompletionListener(this);
					videoView.setOnErrorListener(this);
					videoView.start();
				}
			}
		}
	}

	/**
	 * Does nothing unless a custom view is showing, so repeated hide requests are harmless.
	 */
	public void onHideCustomView()
	{
		if (activity.customView != null)
		{
			activity.hideCustomView();
		}
	}

	public View getVideoLoadingProgressView()
	{
		if (loadingView == null)
		{
			loadingView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_video_loading, null);
		}

		return loadingView;
	}

	public void onCompletion(MediaPlayer mediaPlayer)
	{
		SecureLog.debug("Video complete");
	}

	/**
	 * Returning false marks the error as not handled, so MediaPlayer then calls onCompletion.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1)
	{
		return false;
	}

	/**
	 * Opens a new tab and selects the last index, then hands the WebView of currentTab, as it
	 * stands after that selection, to the transport; sendToTarget must come last, after the
	 * WebView is set, so the new window gets it.
	 */
	final void openPopupWindow(Message resultMsg)
	{
		activity.tabManager.openNewTab(null);
		activity.selectTab(activity.tabManager.getPageCount() - 1);

		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView((WebView) ActivitySecureWebMain.currentTab.getView());
		resultMsg.sendToTarget();
	}

	/**
	 * Pop-ups from a user gesture open at once; any other pop-up waits for the user's answer in a
	 * dialog that cannot be cancelled. Returning true in both cases means this client takes charge
	 * of resultMsg.
	 */
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		if (isUserGesture)
		{
			openPopupWindow(resultMsg);
		}
		else
		{
			DialogInterface.OnClickListener positiveListener = new PopupAllowListener(this, resultMsg);
			DialogInterface.OnClickListener negativeListener = new PopupBlockListener(this, resultMsg);

			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(BrowserStrings.browser_popup_window_attempt)
					.setPositiveButton(BrowserStrings.allow, positiveListener)
					.setNegativeButton(BrowserStrings.block, negativeListener).setCancelable(false).create().show();
		}

		return true;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
	{
		// Grants twice the estimated size, e.g. an estimate of 5,000,000 bytes gives a quota of
		// 10,000,000; the quota arguments passed in are not used.
		quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
	{
		// Grants twice the space needed, e.g. 2,000,000 bytes needed gives 4,000,000.
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}
}
