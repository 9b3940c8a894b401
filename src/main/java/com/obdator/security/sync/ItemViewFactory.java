/*
 * Builds the row view for one transfer item in the queue list.
 */
package com.obdator.security.sync;

import android.view.View;
import android.view.ViewGroup;

interface ItemViewFactory {
    View createView(TransferQueue manager, View convertView, ViewGroup parent, SyncTransferItem data);
}
