/*
 * Presents the live TransferQueue to an Android list, reading count and items straight from the
 * queue and delegating row views to an ItemViewFactory.
 */
package com.obdator.security.sync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TransferQueueAdapter extends BaseAdapter
{
    final TransferQueue queue;
    private TransferQueue manager;
    private ItemViewFactory viewFactory;

    public TransferQueueAdapter(TransferQueue queue, TransferQueue manager, ItemViewFactory factory) {
        this.queue = queue;
        this.manager = manager;
        this.viewFactory = factory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no factory, every row view is null.
        return viewFactory ==null ? null : viewFactory.createView(manager, convertView, parent, (SyncTransferItem)getItem(position));
    }

    @Override
    public int getCount() {
        return queue.size();
    }

    @Override
    public Object getItem(int position) {
        return queue.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are removed.
        return position;
    }
}
