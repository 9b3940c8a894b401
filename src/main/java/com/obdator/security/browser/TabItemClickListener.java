/*
 * Switches the activity to the tab at the clicked position, then hides the page gallery view.
 */
package com.obdator.security.browser;

import android.view.View;
import android.widget.AdapterView;

class TabItemClickListener implements AdapterView.OnItemClickListener
{
    final ActivitySecureWebMain activity;

    TabItemClickListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        activity.selectTab(position);
        activity.pageGallery.setVisibility(View.GONE);
    }
}
