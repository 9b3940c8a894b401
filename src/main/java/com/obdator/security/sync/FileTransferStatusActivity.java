/*
 * Shows the transfer queue in a list and lets the user act on single rows by long press. onCreate
 * takes the queue for the application context and wraps a TransferItemAdapter with it. onResume
 * attaches that adapter and registers this activity as the save callback, and onPause undoes both.
 * Each save reported through onSaved runs refreshTask on the UI thread. When the queue is not
 * empty on resume, transfers are started, and context menu choices become queue calls by row
 * position.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.security.Logger;
import com.obdator.security.complete.R;

/**
 * An activity that displays the list of file transfers (uploads, downloads and synchronizations) and offers
 * context menu options to cancel, delete, retry or move items in the queue.
 */
public class FileTransferStatusActivity extends Activity implements SaveCallback {

    /**
     * Static, so all instances share it. Each onCreate replaces it with the queue for the
     * application context, and the context menu handler calls it.
     */
    private static TransferQueue transferManager;

    private TransferItemAdapter transferAdapter;
    private ListView transferListView = null;
    private TextView emptyTextView = null;
    private BaseAdapter listAdapter = null;
    /**
     * Created with this activity when the instance is built. onSaved posts it to the UI thread.
     */
    private Runnable refreshTask = new TransferRefreshTask(FileTransferStatusActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transfer_status_activity);

        transferManager = TransferQueueFacade.queueFor(getApplicationContext());
        transferAdapter = new TransferItemAdapter(this, getApplicationContext(), R.layout.transfer_status_item);
        // listAdapter is the queue's wrapper around transferAdapter. It is what the list displays
        // and what the context menu reads rows from.
        listAdapter = transferManager.getAdapter(transferAdapter);

        transferListView = (ListView) findViewById(R.id.transferListView);
        emptyTextView = (TextView) findViewById(R.id.transferEmptyText);
        registerForContextMenu(transferListView);

    }

    @Override
    protected void onDestroy() {
        unregisterForContextMenu(transferListView);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attached here and detached in onPause, so the list is bound to the queue only while the
        // screen is in the foreground.
        transferListView.setAdapter(listAdapter);
        // Registers this activity for onSaved. onPause passes null to clear it, so no refresh is
        // posted while paused.
        TransferQueueFacade.addCallback(this, this);

        if (updateEmptyState()) {
            // Starts transfers only when updateEmptyState reports that the queue holds items.
            TransferQueueFacade.startTransfers(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        TransferQueueFacade.addCallback(this, null);
        transferListView.setAdapter(null);

        // Records the last verification on every pause, after the callback and adapter have been
        // detached.
        SyncActivity.saveLastVerified(this);
    }

    /**
     * Picks a label and icon by item class: download, upload, or any other item shown as a
     * synchronization. The canceled, failed and pending variants below use the same three-way
     * split.
     */
    final RowStatus getSuccessStatus(SyncTransferItem item) {
        if (item instanceof SyncDownloadItem) {
            return new RowStatus(R.string.sync_download_successful, R.drawable.sync_file_ok);
        }
        else if (item instanceof SyncUploadItem) {
            return new RowStatus(R.string.sync_upload_successful, R.drawable.sync_file_ok);
        }
        else {
            return new RowStatus(R.string.sync_synchronize_successful, R.drawable.sync_file_ok);
        }
    }

    final RowStatus getCanceledStatus(SyncTransferItem item) {
        if (item instanceof SyncDownloadItem) {
            return new RowStatus(R.string.sync_download_canceled, R.drawable.sync_file_down_red);
        }
        else if (item instanceof SyncUploadItem) {
            return new RowStatus(R.string.sync_upload_canceled, R.drawable.sync_file_up_red);
        }
        else {
            return new RowStatus(R.string.sync_synchronize_canceled, R.drawable.sync_file_sync_red);
        }
    }

    final RowStatus getFailedStatus(SyncTransferItem item) {
        if (item instanceof SyncDownloadItem) {
            return new RowStatus(R.string.sync_download_failed, R.drawable.sync_file_down_red);
        }
        else if (item instanceof SyncUploadItem) {
            return new RowStatus(R.string.sync_upload_failed, R.drawable.sync_file_up_red);
        }
        else {
            return new RowStatus(R.string.sync_synchronize_failed, R.drawable.sync_file_sync_red);
        }
    }

    final RowStatus getPendingStatus(SyncTransferItem item) {
        if (item instanceof SyncDownloadItem) {
            return new RowStatus(R.string.sync_download_pending, R.drawable.sync_file_download);
        }
        else if (item instanceof SyncUploadItem) {
            return new RowStatus(R.string.sync_upload_pending, R.drawable.sync_file_upload);
        }
        else {
            return new RowStatus(R.string.sync_synchronize_pending, R.drawable.sync_file_sync);
        }
    }

    /**
     * Returns the pending status for every item, whatever its state.
     */
    final RowStatus getStatus(SyncTransferItem item) {
        return getPendingStatus(item);
    }

    /**
     * Override method that is called by the framework to populate a context menu for a registered list view when
     * the user has long-pressed a particular row view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        SyncTransferItem transferItem = null;

        // A menuInfo or list item of the wrong type is logged and leaves transferItem null, so the
        // menu gets no entries.
        try {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

            Object selectedItem = listAdapter.getItem(position);
            transferItem = (SyncTransferItem) selectedItem;
        }
        catch (ClassCastException cce) {
            Logger.error("bad menuInfo", cce);
        }

        if (transferItem != null) {
            // The three checks are independent, so one item can collect entries from several
            // groups. Ids 1 to 5 are matched in onContextItemSelected.
            if (transferItem.isTransferring()) {
                contextMenu.add(0, 1, 0, R.string.cancel);
            }
            if (transferItem.isReadyToTransfer()) {
                contextMenu.add(0, 2, 0, R.string.delete);
                contextMenu.add(0, 3, 0,
                    R.string.sync_menu_btn_delete_all);
                contextMenu.add(0, 4, 0,
                    R.string.sync_menu_btn_move_up);
            }
            if (transferItem.isFailedOrCanceled()) {
                contextMenu.add(0, 5, 0, R.string.retry);
            }
        }
    }

    /**
     * Override method that is called by the framework to handle context menu events. The superclass
     * implementation is always invoked first; unrecognized events return false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The superclass result is discarded; only the ids handled below report true.
        super.onContextItemSelected(menuItem);
        boolean handled = false;

        // Each queue call below receives this list row position as its argument.
        int position = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;

        switch (menuItem.getItemId()) {

            case 2: {
                transferManager.removeItem(position);
                handled = true;
                break;

            }
            case 1: {
                transferManager.setItemCancelled(position);
                handled = true;
                break;
            }
            case 5: {
                transferManager.requeue(position);
                handled = true;
                break;
            }
            // This ignores the selected row and deletes every waiting item in the queue.
            case 3: {
                transferManager.deleteWaiting();
                handled = true;
                break;
            }
            case 4: {
                transferManager.moveToFront(position);
                handled = true;
                break;
            }
            default:
                break;
        }

        return handled;
    }

    /**
     * Shows either the list or the empty text and returns true if the queue holds any items.
     */
    protected boolean updateEmptyState() {
        boolean shouldStopService = false;
        if (transferManager.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
            transferListView.setVisibility(View.VISIBLE);
        }
        else {
            emptyTextView.setVisibility(View.VISIBLE);
            transferListView.setVisibility(View.GONE);
        }

        listAdapter.notifyDataSetChanged();
        // Yields true for a non-empty queue and otherwise shouldStopService, which is false here.
        // With size 0 the result is false, and onResume starts no transfers.
        return transferManager.size() > 0 ? true : shouldStopService;
    }

    @Override
    public void onSaved() {
        // runOnUiThread makes refreshTask touch the views on the UI thread even when the save is
        // reported from another thread.
        runOnUiThread(refreshTask);
    }
}
