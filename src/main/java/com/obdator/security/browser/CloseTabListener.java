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

		if (ActivitySecureWebMain.currentTab.getProgress() == tab.getProgress())
		{
			tabIndex = ActivitySecureWebMain.currentTab.getProgress();
			adapter.activity.selectPage(tabIndex + 1);
		}

		adapter.activity.tabManager.closePage(tabIndex);
		adapter.activity.refreshTabViews();
		adapter.activity.thumbnailAdapter.notifyDataSetChanged();

		if (adapter.activity.tabManager.getPageCount() < 2)
			adapter.activity.tabBar.setVisibility(View.GONE);
	}
}
