/*
 * Lists the logged LDP events (lock, wipe, scream, locate) in a list view, newest first, together
 * with the sender, date and time. onStarted rebuilds an in-memory MatrixCursor from LdpLog each
 * time the activity resumes and after the log is cleared. It then attaches that cursor to one
 * reused SimpleCursorAdapter. An options-menu item clears the log.
 */
package com.obdator.security;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.text.DateFormat;
import java.util.Date;

public class LDPLogActivity extends SecureActivity {
	private ListView listView;
	private TextView emptyView;
	private SimpleCursorAdapter cursorAdapter;
	private MatrixCursor logCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.threat_listview_activity);
		emptyView = (TextView) findViewById(R.id.threatEmptyText);
		emptyView.setText(R.string.ldp_log_empty);
		listView = (ListView) findViewById(R.id.threatListView);
		this.setupTopBar();
		registerForContextMenu(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.onStarted();
	}

	private void onStarted() {
		// Stop managing the old cursor if necessary
		if (logCursor != null)
			stopManagingCursor(logCursor);

		// Create the cursor and lists necessary to back the view
		logCursor = new MatrixCursor(new String[] { BaseColumns._ID,
				"image",
				"name",
				"phone",
				"date",
				"time" });

		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// This time format follows the device's 12- or 24-hour setting, while the date uses the
		// locale's medium style.
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);

		// Newest entries first
		int entryCount = LdpLog.getEntryCount(this);
		// With 3 entries, i runs 2, 1, 0.
		for (int i = entryCount - 1; i >= 0; i--) {
			String phone;
			// A SIMCARDLOCK sender, in any letter case, shows fixed text instead of a "received
			// from" line with the number.
			if (LdpLog.getEntryPhone(this, i).equalsIgnoreCase("SIMCARDLOCK"))
				phone = String.format(this
						.getString(R.string.ldp_log_sim_card_lock));
			else
				phone = String
						.format(this.getString(R.string.received_from), LdpLog.getEntryPhone(this, i));
			int eventType = LdpLog.getEntryType(this, i);
			String name = null;
			int imageRes = 0;
			Date date = new Date(LdpLog.getEntryTime(this, i));
			String dateString = df.format(date);
			String timeString = tf.format(date);
			switch (eventType) {
			case 1: // lock
				name = this.getString(R.string.ldp_log_lock);
				imageRes = R.drawable.ic_lock;
				break;
			case 2: // wipe
				name = this.getString(R.string.ldp_log_wipe);
				imageRes = R.drawable.ic_wipe;
				break;
			case 3: // scream
				name = this.getString(R.string.ldp_log_scream);
				imageRes = R.drawable.ic_scream;
				break;
			case 4: // locate
				name = this.getString(R.string.ldp_log_locate);
				imageRes = R.drawable.ic_locate;
				break;
			default:
				// Other event types are not listed
				continue;
			}
			logCursor.addRow(new Object[] { String.valueOf(i), imageRes, name,
					phone, dateString, timeString });
		}

		this.startManagingCursor(logCursor);

		// Update or create the cursor adapter
		if (cursorAdapter != null)
			cursorAdapter.changeCursor(logCursor);
		else {
			String[] fields = new String[] {
					"image",
					"name",
					"phone",
					"date",
					"time" };
			int[] views = new int[] { R.id.blockEntryIcon,
					R.id.blockEntryName, R.id.blockEntryPhone,
					R.id.blockEntryDate, R.id.blockEntryTime };
			cursorAdapter = new SimpleCursorAdapter(this,
					R.layout.block_log_entry, logCursor, fields, views);
		}
		listView.setAdapter(cursorAdapter);
		if (LdpLog.getEntryCount(this) == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the id that onOptionsItemSelected matches to clear the log; the shortcut is
		// 0 on numeric keypads and c on qwerty keyboards.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE,
				R.string.ldp_log_clear);
		item.setIcon(R.drawable.ic_menu_clear);
		item.setShortcut('0', 'c');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = true;

		switch (item.getItemId()) {
		case 1: // Clear the log of entries
			// After clearing, the list is rebuilt from the now empty log, so the empty text shows.
			LdpLog.clearLog(this);
			this.onStarted();
			break;
		default:
			result = false;
		}
		return result;
	}

	private void setupTopBar() {
		CustomLayouts.BreadCrumbs breadCrumbs = (CustomLayouts.BreadCrumbs) this
				.findViewById(R.id.threatTopBand);
		breadCrumbs.setCrumbWithMore(R.string.ldp_log_topbar_title,
				R.drawable.ic_menu_back, this.createFinishListener(),
				this.createMenuListener());
	}
}
