/*
 * Lists the numbers in BlockListStore and lets the user add, delete or clear them. onStarted
 * rebuilds a MatrixCursor from the store each time the list changes, and the adapter is switched
 * to the new cursor. Entries come in through a manual edit dialog, or through picker activities
 * that all return with request code 1 and name and number extras. Deletes go through the row index
 * kept in the cursor's first column, so the cursor must be rebuilt after every change for those
 * indices to match the store again.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class CallBlockListActivity extends SecureActivity {
    private TextView emptyText;
    private ListView listView;
    /**
     * Replaced on each onStarted call; the delete actions read store indices from it, so it must
     * match the list on screen.
     */
    MatrixCursor cursor;
    private SimpleCursorAdapter adapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.block_list);

        // Set up the top band crumb
        setupTopBand();

        emptyText = (TextView)findViewById(R.id.blockListText);
        listView = (ListView)findViewById(R.id.blockListView);

        // Builds the first cursor before the adapter exists, which is why onStarted checks adapter
        // for null; the adapter is then created on that cursor.
        onStarted();

        // Attach the block list cursor to the list adapter
        adapter = new SimpleCursorAdapter(this, R.layout.pick_contact_item, cursor,
                  new String[] { "name", "number" },
                  new int[] { R.id.contactName, R.id.contactNumber });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new CallBlockListItemClickListener(this));

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // The contact, call-log and SMS-sender pickers all use request code 1 and are handled
        // alike; a cancelled pick adds nothing.
        case 1:
            if(resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                BlockListStore.addEntry(this, extras.getString("name"),
                        extras.getString("number"));
                // Reloads so the new entry shows and the empty text is hidden.
                onStarted();
            }
        }
    }

    final void onStarted() {
        if (cursor != null) {
            // Released before it is replaced, so the activity no longer manages the old cursor
            // across its lifecycle.
            stopManagingCursor(cursor);
        }

        // SimpleCursorAdapter needs an "_id" column, so the first column is named that way. It
        // holds the row index, which the edit and delete actions pass to BlockListStore.
        cursor = new MatrixCursor(new String[] { "_id", "name", "number" });
        // For example, three stored entries give rows with _id 0, 1 and 2 in store order.
        for (int row = 0; row < BlockListStore.getEntryCount(this); row++) {
            cursor.addRow(new String[] { String.valueOf(row),
                    BlockListStore.getEntryName(this, row), BlockListStore.getEntryNumber(this, row) });
        }

        startManagingCursor(cursor);

        if (adapter != null) {
            // changeCursor also closes the previous cursor held by the adapter.
            adapter.changeCursor(cursor);
        }

        // The empty text shows only when the store has no entries.
        if (BlockListStore.getEntryCount(this) == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.block_list_context_menu_title); 
        // Uses id 4, the same id as the options-menu delete; onContextItemSelected handles only
        // that id.
        menu.add(0, 4, 0, R.string.block_list_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int adapterRow = info.position;

        // The adapter shows the cursor unfiltered, so its position equals the cursor row. The
        // store index is then read from column 0: position 1 yields _id "1" and deleteEntry(this,
        // 1).
        cursor.moveToPosition(adapterRow);

        boolean handled = true;
        switch (item.getItemId()) {
        case 4:
            BlockListStore.deleteEntry(this, Integer.valueOf(cursor.getString(0)).intValue());
            // Rebuilding renumbers the remaining rows; after deleting index 1 of three entries,
            // the old index 2 becomes 1.
            onStarted();
            break;
        default:
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // onOptionsItemSelected switches on these ids. Items appear in the order they are added,
        // so delete comes last even though its id is 4.
        MenuItem m1 = menu.add(0, 1, 0, R.string.block_list_add_manual_button);
        MenuItem m2 = menu.add(0, 2, 0, R.string.block_list_add_button);
        MenuItem m3 = menu.add(0, 3, 0, R.string.block_list_pick_call_log_button);
        MenuItem m6 = menu.add(0, 6, 0, R.string.block_list_pick_sms_sender_button);
        MenuItem m5 = menu.add(0, 5, 0, R.string.block_list_clear);
        MenuItem m4 = menu.add(0, 4, 0, R.string.block_list_delete);

        m1.setIcon(R.drawable.ic_menu_add);
        m2.setIcon(R.drawable.ic_menu_pick_contact);
        m3.setIcon(R.drawable.ic_menu_pick_call_history);
        m6.setIcon(R.drawable.ic_menu_pick_sms_history);
        m4.setIcon(R.drawable.ic_menu_delete);
        m5.setIcon(R.drawable.ic_menu_clear);

        m1.setShortcut('0', 'a');
        m2.setShortcut('1', 'p');
        m3.setShortcut('2', 'l');
        m6.setShortcut('3', 's');
        m4.setShortcut('4', 'd');
        m5.setShortcut('5', 'c');

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // getSelectedItemPosition is negative when no row is selected, for example in touch mode,
        // and the delete item is hidden then.
        int currentRow = listView.getSelectedItemPosition();

        MenuItem m4 = menu.findItem(4);

        m4.setVisible(currentRow >= 0);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled = true;
        switch (item.getItemId()) {
        case 1:
            // Row -1 and empty fields open the dialog in add mode, without the delete button.
            showEditDialog(-1, "", "");
            break;

        case 2:
            Intent intent = new Intent(this.getApplicationContext(), PickContactActivity.class);
            intent.putExtra("blockList", true);
            startActivityForResult(intent, 1);
            break;

        case 3:
            intent = new Intent(this.getApplicationContext(), PickCallLogActivity.class);
            startActivityForResult(intent, 1);
            break;

        case 4:
            // Same lookup as the context menu, but for the row selected with keys or trackball,
            // because options-menu items carry no row.
            int currentRow = listView.getSelectedItemPosition();
            if (currentRow >= 0) {
                cursor.moveToPosition(currentRow);
                BlockListStore.deleteEntry(this, Integer.valueOf(cursor.getString(0)).intValue());
                onStarted();
            }
            break;

        case 5:
            // Clearing happens only through the yes button's listener; no just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                .setMessage(getString(R.string.block_list_clear) + "?")
                .setPositiveButton(R.string.yes, new CallBlockListClearConfirmListener(this))
                .setNegativeButton(R.string.no, null)
                .create().show();
            break;

        case 6:
            intent = new Intent(this.getApplicationContext(), PickSMSSenderActivity.class);
            startActivityForResult(intent, 1);
            break;

        default:
            handled = false;
        }

        return handled;
    }

    /**
     * Shows the add/edit dialog. adapterRow is -1 for a new entry; a value of 0 or more is a store
     * index, which prefills the fields and adds a delete button. The OK listener receives the edit
     * fields together with the original name and the row, and cancel only dismisses.
     */
    final void showEditDialog(int adapterRow, String name, String number) {
        final Dialog dialog = new Dialog(CallBlockListActivity.this);

        // Dim the activity behind the dialog
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setTitle(AndroidVersions.isFullCallBlockingSupported()? R.string.add_block_list_title : R.string.add_block_caller_list_title);
        dialog.setContentView(R.layout.add_block_list);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Set after setContentView so the dialog wraps its content instead of using its default
        // width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        EditText etName = (EditText)dialog.findViewById(R.id.blockName);
        EditText etNumber = (EditText)dialog.findViewById(R.id.blockNumber);
        // Only an existing row prefills the fields and offers delete from inside the dialog.
        if (adapterRow >= 0) {
            etName.setText(name);
            etNumber.setText(number);

            Button btn = (Button)dialog.findViewById(R.id.addBlockListDelete);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new CallBlockListRemoveListener(this, adapterRow, dialog));
        }
        ((Button)dialog.findViewById(R.id.addBlockListOK)).setOnClickListener(
                new CallBlockListAddListener(this, etNumber, etName, name, adapterRow, dialog));
        ((Button)dialog.findViewById(R.id.addBlockListCancel)).setOnClickListener(
                new DismissDialogListener(this, dialog));

        dialog.show();
    }

    /**
     * True only for lengths 3 through 8 inclusive; "Bob" passes and "Jo" fails.
     */
    final boolean isValidName(String text) {
        return text.length() >= 3 && text.length() <= 8;
    }

    /** Set up the top band crumb **/
    private void setupTopBand() {
        // Uses the back icon with the inherited finish and menu listeners; the call-blocking check
        // picks between two titles.
        CustomLayouts.BreadCrumbs topBand = ((CustomLayouts.BreadCrumbs)findViewById(R.id.topBand));
        topBand.setCrumbWithMore(
            AndroidVersions.isFullCallBlockingSupported() ? R.string.block_list_topbar_title : R.string.block_caller_list_topbar_title,
            R.drawable.ic_menu_back,
            createFinishListener(),
            createMenuListener()
        );
    }
}
