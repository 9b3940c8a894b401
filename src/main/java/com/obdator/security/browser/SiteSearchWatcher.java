package com.obdator.security.browser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the site list as the search box is typed in: the adapter's filter keeps the sites
 * whose title contains the text.
 */
class SiteSearchWatcher implements TextWatcher {

    final SiteListActivity activity;

    SiteSearchWatcher(SiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
