/*
 * Closes the tab behind a switcher row's close button and refreshes the navigation buttons, the
 * thumbnail list and the gallery. BrowserThumbnailAdapter stores the tab in the button's tag; the
 * value from its getProgress serves as the tab's index in tabManager.
 */
package com.obdator.security.browser;

import android.view.View;

class CloseTabListener implements View.OnClickListener
{
	final BrowserThumbnailAdapter adapter;

	CloseTabListener(BrowserThumbnailAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void onClick(View v)
	{
		SecureBrowserTab tab = (SecureBrowserTab) v.getTag();
		int tabIndex = tab.getProgress();

		// When the tab being closed is the current one, the next index is selected first and then
		// the old index closed, e.g. closing current tab 2 selects 3 and then closes 2.
		if (ActivitySecureWebMain.currentTab.getProgress() == tab.getProgress())
		{
			tabIndex = ActivitySecureWebMain.currentTab.getProgress();
			adapter.activity.selectTab(tabIndex + 1);
		}

		adapter.activity.tabManager.closePage(tabIndex);
		adapter.activity.updateNavigationButtons();
		adapter.activity.thumbnailAdapter.notifyDataSetChanged();

		// With one tab or none left there is nothing to switch between, so the gallery is hidden.
		if (adapter.activity.tabManager.getPageCount() < 2)
			adapter.activity.pageGallery.setVisibility(View.GONE);
	}
}
