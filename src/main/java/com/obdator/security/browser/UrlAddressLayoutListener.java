package com.obdator.security.browser;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obdator.security.browser.controls.UrlAddressEdit;

/*
* Called once the url address layout has been laid out;
* loads the drawables of the address field.
*/
class UrlAddressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivitySecureWebMain activity;

    UrlAddressLayoutListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // remove this ViewTreeObserver, since this will only occur once
        if(Build.VERSION.SDK_INT>=16){
            // Removing itself makes loadDrawables run only once. removeOnGlobalLayoutListener
            // exists from API 16; older versions use removeGlobalOnLayoutListener.
            activity.addressBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.addressBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // find the address field among the children of the layout
        int drawableCount = activity.addressBarLayout.getChildCount();
        UrlAddressEdit addressline = null;
        for(int i = 0; i < drawableCount; ++i) {
            View v = activity.addressBarLayout.getChildAt(i);
            // The last UrlAddressEdit child wins; with none, nothing is loaded.
            addressline = (v instanceof UrlAddressEdit) ? (UrlAddressEdit) v : addressline;
        }
        if(addressline != null) {
            addressline.loadDrawables();
        }
    }
}
