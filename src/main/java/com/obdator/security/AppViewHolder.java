/*
 * Caches one row's four child views so AppListAdapter.getView can reuse a recycled row without
 * calling findViewById again.
 */
package com.obdator.security;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {

    TextView name;
    TextView description;
    ImageView icon;
    Button arrowButton;
    final AppListAdapter adapter;

    AppViewHolder(AppListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
