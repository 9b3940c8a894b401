package com.obdator.security.browser;

import android.view.View;

/**
* onClick listener that opens the context menu of the clicked view
*
*/
class OpenContextMenuClickListener2 implements View.OnClickListener {

    final ActivitySecureWebMain activity;

    OpenContextMenuClickListener2(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Opens the view's own context menu, so that view needs a context menu creator registered.
        activity.openContextMenu(view);
    }
}
