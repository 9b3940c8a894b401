/*
 * Lists quarantined items in two sections, installed apps and files, using two ThreatListAdapter
 * instances combined in a CompositeAdapter. refreshLists rebuilds both sections from
 * QuarantineManager; it runs in onResume after a reload, whenever a child screen returns, and
 * after a delete or clear. Rows open NewQuarantineItemDetailsActivity through its static
 * setPendingItem. The context menu and the options menu share actOnItem for restore (id 1) and
 * delete (id 2), and the options menu adds clear (id 3).
 */
package com.obdator.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineManager;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.complete.R;

import java.util.ArrayList;

public class NewQuarantineListViewActivity extends SecureActivity  {
    ListView listView;
    TextView emptyText;

    private ArrayList   appItems;
    private ArrayList   fileItems;
    private ThreatListAdapter appAdapter;
    private ThreatListAdapter fileAdapter;
    /**
     * Sections are added apps first, then files; list positions include the section header rows,
     * which actOnItem filters out.
     */
    private CompositeAdapter adapter;

    @Override
    public void onCreate(Bundle stateWrapper) {
        super.onCreate(stateWrapper);
        setContentView(R.layout.threat_listview_activity);

        listView = (ListView)   findViewById(R.id.threatListView);
        emptyText = (TextView) findViewById(R.id.threatEmptyText);
        emptyText.setText(R.string.quarantine_empty);

        appItems = new ArrayList();
        fileItems = new ArrayList();
        appAdapter = new ThreatListAdapter(this, R.layout.threat_listview_item, appItems);
        fileAdapter = new ThreatListAdapter(this, R.layout.threat_listview_item, fileItems);

        adapter = new CompositeAdapter(this);
        adapter.addSection(getString(R.string.quarantined_apps), appAdapter);
        adapter.addSection(getString(R.string.quarantined_files), fileAdapter);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ThreatRowClickListener(this));

        // register the cells for the context menu
        for (int i = 0; i < appAdapter.getCount(); i++) {
            LinearLayout l = (LinearLayout)appAdapter.getView(0, null, null);
            TableLayout cell = (TableLayout)l.findViewById(R.id.threatItemLayout);
            registerForContextMenu(cell);
        }
        // Registering the list view gives long-pressed rows the context menu, whose selection
        // reports the row position through AdapterContextMenuInfo.
        registerForContextMenu(listView);

        new RefreshThreatListTask(this).execute(new Void[0]);
        onStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager's entries are reloaded before refreshLists reads them through getCount and
        // getEntryAt.
        QuarantineManager.reload();
        refreshLists();
    }

    private void onStarted() {
        BreadCrumbs crumbs = (BreadCrumbs)findViewById(R.id.threatTopBand);
        crumbs.setCrumbWithMore(R.string.view_quarantine_title, R.drawable.ic_menu_back,
                createFinishListener(), createMenuListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the details screen rebuilds the lists, whatever the result code.
        refreshLists();
    }

    /**
     * The button's tag must hold the row's ThreatListItem; its record is stored as the details
     * screen's pending item before that screen starts, because its onCreate reads it.
     */
    public void onButtonClickHandler(final View v) {
        final Button  b = (Button)v;

        if (b != null) {
            NewQuarantineItemDetailsActivity.setPendingItem(
                    ((ThreatListItem)b.getTag()).getMalwareItem());
            startActivityForResult(new Intent(getApplicationContext(),
                            NewQuarantineItemDetailsActivity.class),
                    1);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.quarantine_selected_item));
        menu.add(0, 1, 0, R.string.restore_quarantine_item);
        menu.add(0, 2, 0, R.string.delete_quarantine_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        return actOnItem(item.getItemId(), info.position);
    }

    /**
     * Restores (id 1) or deletes (id 2) the record at the list position; the context menu and the
     * options menu share it.
     */
    private boolean actOnItem(int itemId, int position) {
        // Position 0 and any entry that is not a ThreatListItem return false, leaving the menu
        // event unhandled.
        if (position == 0 || !(adapter.getItem(position) instanceof ThreatListItem)) {
            return false;  //clicked on section header
        }

        ThreatListItem pendingItem = (ThreatListItem) adapter.getItem(position);

        boolean itemHandled = false;

        Intent intent = null;
        switch (itemId) {
            // The "restore" extra makes the details screen begin restoring as soon as it is
            // created; its return lands in onActivityResult, which refreshes the lists.
            case 1: {
                intent = new Intent(getApplicationContext(), NewQuarantineItemDetailsActivity.class);
                NewQuarantineItemDetailsActivity.setPendingItem(pendingItem.getMalwareItem());
                intent.putExtra("restore", true);
                startActivityForResult(intent, 1);
                itemHandled = true;
                break;
            }

            case 2: {
                // The lists are rebuilt only when the delete succeeds, but the item counts as
                // handled either way.
                if (QuarantineManager.deleteEntry(pendingItem.getMalwareItem())) {
                    refreshLists();
                }
                itemHandled = true;
                break;
            }

            default: {
                break;
            }
        }

        return itemHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Ids 1 and 2 are the ones actOnItem switches on; clear (3) is handled only in
        // onOptionsItemSelected.
        MenuItem clearItem  = menu.add(Menu.NONE, 3, 0, R.string.clear_quarantine);
        MenuItem restoreItem = menu.add(Menu.NONE, 1, 0, R.string.restore_quarantine_item);
        MenuItem deleteItem = menu.add(Menu.NONE, 2, 0, R.string.delete_quarantine_item);

        restoreItem.setIcon(R.drawable.ic_menu_restore);
        deleteItem.setIcon(R.drawable.ic_menu_delete);
        clearItem.setIcon(R.drawable.ic_menu_clear);

        restoreItem.setShortcut('0', 'r');
        deleteItem.setShortcut('1', 'd');
        clearItem.setShortcut('2', 'c');

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Restore and delete show only for a selected row past position 0; with no selection,
        // getSelectedItemPosition returns INVALID_POSITION (-1), so both stay hidden.
        int position = listView.getSelectedItemPosition();
        MenuItem deleteItem = menu.findItem(2);
        deleteItem.setVisible(position > 0);
        MenuItem restoreItem = menu.findItem(1);
        restoreItem.setVisible(position > 0);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Clear (id 3) empties the quarantine; restore (1) and delete (2) act on the selected row.
        switch (item.getItemId()) {
            case 3: {
                QuarantineManager.deleteAll();
                refreshLists();
                return true;
            }

            default: break ;
        }

        // Restore and delete from the options menu act on the row currently selected in the list.
        return actOnItem(item.getItemId(), listView.getSelectedItemPosition());
    }

    /**
     * Rebuilds both sections on every call: each quarantine entry becomes a ThreatListItem in the
     * apps section when its type is InstalledApp and in the files section otherwise. For example,
     * 2 apps and 3 files give two app rows and three file rows, and with a count of 5 the list
     * replaces the empty text.
     */
    final void refreshLists() {
        appAdapter.clear();
        fileAdapter.clear();

        for (int i = 0; i < QuarantineManager.getCount(); i++) {
            if (QuarantineManager.getEntryAt(i).getType() ==  MalwareFoundType.InstalledApp) {
                appAdapter.add(new ThreatListItem(QuarantineManager.getEntryAt(i)));
            } else {
                fileAdapter.add(new ThreatListItem(QuarantineManager.getEntryAt(i)));
            }
        }

        if (QuarantineManager.getCount() > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // The composite adapter is notified once, after both sections are refilled.
        adapter.notifyDataSetChanged();
    }
}
