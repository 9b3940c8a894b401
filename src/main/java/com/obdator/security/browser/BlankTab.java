/*
 * Stands in for the empty new-tab slot: it reports no URL, title or certificate, every navigation
 * and loading query answers false, and reload, history and the settings setters do nothing. The
 * constructor decodes a blank favicon and thumbnail from resources. If that throws an Exception or
 * OutOfMemoryError, whichever image is still null is retried with a system info icon, and any
 * failure there is swallowed, so either image may stay null. setProgress and getProgress just
 * store and return the index field, which starts at -1.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obdator.security.browser.contentmanagement.ImageSitePatterns;

import java.util.Date;

public class BlankTab implements BrowserTab {

	/**
	 * Set by loadBlankImages and used later by getOriginalUrl to look up its string.
	 */
	private Context context = null;
	
	private int index = -1;
	
	private Bitmap favicon = null;
	private BitmapDrawable thumbnailDrawable;
	private View view;
	
	public BlankTab(Context context) {
		loadBlankImages(context);
	}

	private void loadBlankImages(Context context) {
		
		this.context = context;
		
		index = -1;
		
		try {
			
			// If this decode throws, thumbnailDrawable is still null and the fallback replaces
			// both images; if only the thumbnail decode throws, the decoded favicon is kept and
			// only the thumbnail falls back.
			favicon = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.favicon_blank);
		
			thumbnailDrawable = new BitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.thumbnail_blank));
			
		}
		catch (java.lang.OutOfMemoryError error) {
			
			try {
				
				if (favicon == null) {
					favicon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_dialog_info);
				}
				
				if (thumbnailDrawable == null) {
					thumbnailDrawable = new BitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_dialog_info));
				}
				
				
			}
			catch (Exception e) {
				//bury it
			}
			catch (java.lang.OutOfMemoryError e) {
				//bury it
			}
			
		}
		
	
		catch (Exception e) {
			
			try {
				
				if (favicon == null) {
					favicon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_dialog_info);
				}
				
				if (thumbnailDrawable == null) {
					thumbnailDrawable = new BitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.ic_dialog_info));
				}
				
			}
			catch (Exception se) {
				//bury it
			}
			catch (java.lang.OutOfMemoryError se) {
				//bury it
			}
		}
		
	}

	//////////////////////////////// getters and setters //////////////////////////////
	
	@Override
	public synchronized void setProgress(int progress) {
		this.index = progress;
	}

	@Override
	public synchronized int getProgress() {
		return index;
	}
	
	@Override
	public synchronized View getView() {
		return view;
	}

	@Override
	public synchronized String getUrl() {
		return "";
	}

	@Override
	public synchronized String getTitle() {
		return "";
	}

	//TODO: is this the title???
	@Override
	public synchronized String getOriginalUrl() {
		// Needs the context stored by the constructor; returns the localized new-tab label, not a
		// URL.
		return context.getString(BrowserStrings.browser_open_new_tab);
	}

	@Override
	public synchronized Bitmap getFavicon() {
		return favicon;
	}
	
	@Override
	public boolean hasFavicon() {
		// Reports false even when a favicon bitmap was decoded, so TabManager's search for the
		// oldest page to deactivate passes over this tab.
		return false;
	}
	

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}
	
	@Override
	public boolean goForward() {
		return false;
	}
	
	@Override
	public boolean canGoBack() {
		return false;
	}
	
	@Override
	public boolean goBack() {
		return false;
	}
	
	@Override
	public Date getLastAccessed() {
		return new Date(); //blankTab is always current - even if some other tab has most recent date
	}
	
	@Override
	public void setSaveFormData(boolean enabled) {
		//do nothing
	}
	
	@Override
	public void setJavaScriptOpenWindows(boolean enabled) {
		//do nothing
	}
	
	@Override
	public void setGeolocation(boolean enabled) {
		//do nothing
	}
	
	@Override
	public void setAppCache(boolean enabled) {
		//do nothing
	}
	
	@Override
	public void setContent(ImageSitePatterns content) {
		//do nothing
	}
	
	@Override
	public BitmapDrawable getFaviconDrawable() {
		// Hands out the thumbnail drawable, not a drawable of the favicon bitmap.
		return thumbnailDrawable;
	}
	
	///////////////////////////// other public methods ////////////////////////////////

	@Override
	public void reload() {
		//do nothing
	}
	
	@Override
	public void stopLoading() {
		//do nothing
	}

	
	@Override
	public void clearHistory() {
		//do nothing
	}
	
	@Override
	public boolean hasCertificate() {
		return false;
	}

	@Override
	public void loadEntry(boolean active, BrowserChromeClient callbacks) {
		//do nothing
	}
	
	
}
