package com.obdator.security.browser;

import android.content.Context;
import android.os.PowerManager;

import com.obdator.security.browser.analytics.FlurryWrapper;
import com.obdator.security.browser.analytics.SecureLog;
import com.obdator.security.browser.contentmanagement.ImageSitePatterns;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the open tabs. The constructor puts the BlankTab at index zero, and every loop here starts
 * at one to skip it. Each other tab's progress value holds its list index.
 */
public class TabManager {

	private Context context;
	private ArrayList pages = null;
	private BrowserChromeClient callbacks = null;
	private BrowserTab currentPage = null;
	private ActivitySecureWebMain activity = null;
	private List listeners;
	
	
	public TabManager(ActivitySecureWebMain activity, BrowserChromeClient callbacks) {
		
		this.context = activity;
		this.activity = activity;
		this.callbacks = callbacks;
		
		this.pages = new ArrayList();
		this.listeners = new LinkedList();
		
		//add blank first tab
		this.pages.add(new BlankTab(context));
		// Restoring after the blank tab is added makes restored tabs start at index one, which
		// matches the positions they are given.
		restoreOpenPages();
	}

	
	public void addPageCountListener(PageCountListener listener) {
		
		this.listeners.add(listener);
	}

	
	private void notifyPageCountChanged() {

		int count = pages.size();
		for (Object l : listeners) {
			PageCountListener listener = (PageCountListener)l;
			listener.onPageCountChanged(count);
		}
		FlurryWrapper.logError("Tabs", "page count", Integer.toString(count));
	}
	
	
	public int getPageCount() {
		return pages.size();
	}
	
	
	
	//////////////////////// getters and setters //////////////////////////
	
	public ArrayList getPages() {
		return pages;
	}
	
	
	public synchronized BrowserTab getCurrentPage() {
		return this.currentPage;
	}

	/**
	 * Trimming before the add keeps the list at no more than 21 entries (the blank tab plus 20
	 * pages), provided it started within that bound.
	 */
	public synchronized void openNewTab(String url) {
		
		//close any pages that exceed limit before we create another new tab
		trimPages();
		
		SecureBrowserTab page = new SecureBrowserTab(this.activity, this);
		
		page.setUrl(url);
		pages.add(page);

		notifyPageCountChanged();
		
		// The new page was appended, so its index is size minus one.
		page.setProgress(pages.size() - 1);
		
		page.loadEntry(true, this.callbacks);
		
		if (url != null) {
			page.loadUrl(url);
		}
	}
	
	
	/**
	 * 
	 * @param tabNumber - one-relative index of tab, with tab zero being blank tab
	 */
	public BrowserTab selectPage(int tabNumber) {

		// Any index at or past the end falls back to the blank tab. A negative index is not
		// clamped, and pages.get throws on it.
		if (tabNumber >= pages.size()) {
			tabNumber = 0; //pick blank tab if invalid index selected
		}
		
		// The previous tab is deactivated before the new one is activated with the callbacks.
		if (currentPage != null) {
			currentPage.loadEntry(false, null);
		}
		
		if (tabNumber < pages.size()) {
			currentPage = (BrowserTab) pages.get(tabNumber);
		}
		else {
			currentPage = (BrowserTab) pages.get(1);
		}
		
		currentPage.loadEntry(true, this.callbacks);
		
		return currentPage;
	}
	
	
	/**
	 * Removes the tab, then renumbers the rest so each progress value equals its index again, and
	 * only then persists the list.
	 */
	public void closePage(int tabNumber) {

		BrowserTab page = (BrowserTab) pages.get(tabNumber);
		if (page.isLoading()) {
			//TODO: force WebView to stop downloading content
		}
			
		//remove this page from list
		pages.remove(tabNumber);
		
		//notify listeners of the new page count
		notifyPageCountChanged();
		
		//update indexes of the remaining pages
		reindexPages();
		
		saveOpenPages();
	}
	

	/**
	 * Attempt to free up resources by closing oldest WebViews / BrowserTabs.
	 *<br><br>
	 * deactivateOldestPage returns false only when the blank tab is the only
	 * page.  We'll call deactivateOldestPage until there are only four
	 * WebViews open.
	 */
	public void optimizeMemory() {
		if(pages.size() > 4) {
			SecureLog.debug("optimizeOpenPages");
	
			int numWebViews = 0;
	
			for(Object o : pages) {
				if( o instanceof SecureBrowserTab) {
					SecureBrowserTab tab = (SecureBrowserTab)o;
					if (tab.hasFavicon()) {
						numWebViews++;
					}
				}
			}
	
			while(numWebViews > 4) {
				if(deactivateOldestPage()) {
					numWebViews--; 
				}
			}
		}
		
		// Runs even when four or fewer tabs exist, so freed WebView memory can be requested back
		// after any trimming.
		System.gc();
	}

	/**
	 * 
	 * @return true if there is more than the blank tab, false if there is not
	 */
	public boolean deactivateOldestPage() {
		// currentPage must already be set. The blank tab at index zero is never a candidate.
		if(pages.size() > 1) {
			SecureLog.debug("deactivateOldestPage");
	
			int tabNumberToDeactivate = 1;
			int tabNumberSelected = currentPage.getProgress();
	
			//determine a tab to close as a starting point
			for(int i=1; i<pages.size(); i++) {
				if( ((BrowserTab)pages.get(i)).hasFavicon() && i != tabNumberSelected) {
					tabNumberToDeactivate = i;
					break;
				}
			}
	
			//compare to all other tabs, if they are older, make it the tab to close
			for(int i=1; i<pages.size(); i++) {
				if(((BrowserTab)pages.get(i)).hasFavicon()
						&& ((BrowserTab)pages.get(i)).getLastAccessed().getTime() < ((BrowserTab)pages.get(tabNumberToDeactivate)).getLastAccessed().getTime() && i != tabNumberSelected) {
					tabNumberToDeactivate = i;
				}
			}
			
			deactivatePage(tabNumberToDeactivate);
			return true;
		}
		else {
			return false;
		}
	}
	

	public void pauseAllPages() {

		for(Object o : pages) {
			if(o instanceof SecureBrowserTab) {
				((SecureBrowserTab)o).deactivate();
			}
		}
	}

	
	private void deactivatePage(int tabNumber) {

		// Index zero holds the BlankTab, which is not a SecureBrowserTab, so the cast would fail
		// there.
		if (tabNumber > 0) {
			((SecureBrowserTab)pages.get(tabNumber)).deactivate();
		}
	}
	
	
	private void reindexPages() {
		
		SecureLog.debug("Reindexing WebViews");
		
		//skip blank tab in zero position
		for (int i = 1; i < pages.size(); i++) {
			BrowserTab tab = (BrowserTab) pages.get(i);
			tab.setProgress(i);
		}
		
	}
	
	
	/**
	 * Closes at most one page per call, choosing the lowest non-current index from one upward.
	 * With 21 entries this leaves 20. currentPage must be set.
	 */
	private void trimPages() {

		if (pages.size() > 20) {

			int indexToClose = 1; //don't close zero-based blank tab
			
			int currentTabNumber = currentPage.getProgress();
			
			//find first non-current page
			for (int i = 1; i < pages.size(); i++) {
				//take first one that isn't current
				if (i != currentTabNumber) {
					indexToClose = i;
					break;
				}
			}
			
								
			closePage(indexToClose);
		}
		
	}
	
	
	/**
	 * A missing file means there are no saved tabs. A corrupt file or entry is logged and skipped.
	 */
	private synchronized void restoreOpenPages() {
		try {
			
			FileInputStream fis = context.openFileInput("SecureWebOpenPages");
			byte[] buffer;
			try {
				buffer = new byte[fis.available()];
				fis.read(buffer);
			}
			finally {
				fis.close();
			}
			String s = new String(buffer);
			
			try {
				JSONObject obj = new JSONObject(s);
				JSONArray arr = obj.getJSONArray("openPages");
				
				int pagesToRestore = arr.length();

				// some of these entries may be corrupt
				
				/* restore at most 20 browser tabs */
				
				int firstTabToRestore = 0;
				// Keeps only the last 20 entries. Example: with 25 saved, positions 5 to 24 are
				// restored as indexes 1 to 20.
				if (pagesToRestore > 20) {
					firstTabToRestore = pagesToRestore - 20;
				}
				
				for(int pos = firstTabToRestore; pos < pagesToRestore; ++pos) {
					try {
						JSONObject tabData = arr.getJSONObject(pos);
						SecureBrowserTab newTab = new SecureBrowserTab(activity, tabData, this);
						pages.add(newTab);
						newTab.setProgress(pages.size() - 1);
					}
					catch(JSONException e) {
						SecureLog.warn("Corrupt item found in open pages array", e);
					}
				}
				
				SecureLog.debug("Loaded (" + (pagesToRestore - firstTabToRestore) + " pages)");
			}
			catch(JSONException e) {
				SecureLog.warn("Corrupt item found", e);
			}
		}
		catch(FileNotFoundException e) {
			return;
		}
		catch(IOException e) {
			SecureLog.warn("IOException loading open pages", e);
		}
	}
	
	
	/**
	 * The partial wake lock keeps the CPU running until the file is written. It is released in
	 * finally even if serialization throws. Every entry after index zero must be a
	 * SecureBrowserTab for the cast to succeed.
	 */
	public synchronized void saveOpenPages() {

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SecureWebActivity::Save");
		lock.acquire();
		try {
			JSONArray arr = new JSONArray();
			
			// skip the blank new tab at index zero
			for (int ndx = 1; ndx < pages.size(); ndx++) {
				JSONObject pageData = ((SecureBrowserTab)pages.get(ndx)).toJSON();
				arr.put(pageData);
			}
			
			JSONObject storeObj = new JSONObject();
			try {
				storeObj.put("openPages", arr);
			}
			catch(JSONException e) {
				//I hope this never happens!
			}
			
			try {
				// Without MODE_APPEND the previous file is replaced, so the saved list reflects
				// only the tabs open now.
				FileOutputStream fos = context.openFileOutput("SecureWebOpenPages", Context.MODE_PRIVATE);
				try {
					fos.write(storeObj.toString().getBytes());
				}
				finally {
					fos.close();
				}
			}
			catch(FileNotFoundException e) {
				//this should always work
				SecureLog.warn("FileNotFoundException writing open pages", e);
			}
			catch(IOException e) {
				SecureLog.warn("IOException writing open pages", e);
			}
		}
		finally {
			lock.release();
		}
	}

	
	public void applyContentPolicy(ImageSitePatterns patterns) {

		// Includes the blank tab, whose setContent does nothing.
		for (BrowserTab page : (ArrayList<BrowserTab>)pages) {
			page.setContent(patterns);
		}
		
	}
	
	

}
