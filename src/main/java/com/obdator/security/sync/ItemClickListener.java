/*
 * Forwards every item tap in an adapter view to the browse activity's openItem, with all four
 * arguments unchanged; openItem decides what the item opens.
 */
package com.obdator.security.sync;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener
        implements AdapterView.OnItemClickListener {

    final BrowseBaseActivity adapter;

    ItemClickListener(BrowseBaseActivity adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.adapter.openItem(parent, view, position, id);
    }
    
}
