/*
 * Shows the call and message block log as a list, rebuilt from BlockLogStore into a MatrixCursor
 * on create, on each resume and after the log is cleared from the options menu. The adapter maps
 * the icon, name, phone, date and time columns onto block_log_entry rows; the remaining cursor
 * columns aren't bound to views. The empty-state text and top-bar title depend on whether full
 * call blocking is supported.
 */
package com.obdator.security;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.text.DateFormat;
import java.util.Date;

public class BlockLogActivity extends SecureActivity {

	/**
	 * Replaced by every onStarted call, which first releases the old cursor from activity
	 * management.
	 */
	MatrixCursor cursor;
	private TextView emptyText = null;
	private ListView listView = null;
	private SimpleCursorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threat_listview_activity);

		setupTopBar();

		emptyText = (TextView)findViewById(R.id.threatEmptyText);

		if(AndroidVersions.isFullCallBlockingSupported()){
			emptyText.setText(R.string.block_log_empty);
		}else {
			emptyText.setText(R.string.block_caller_log_empty);
		}

		listView = (ListView)findViewById(R.id.threatListView);

		// Builds the first cursor before the adapter exists, so the adapter is created with it.
		// Later calls swap the new cursor in with changeCursor.
		onStarted();

		adapter = new SimpleCursorAdapter(this,
				R.layout.block_log_entry,
				cursor,
				new String[] { "image", "name", "phone", "date", "time"},
				new int[] { R.id.blockEntryIcon, R.id.blockEntryName, R.id.blockEntryPhone, R.id.blockEntryDate, R.id.blockEntryTime});

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new BlockLogItemClickListener(this));
		
        registerForContextMenu(listView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();	
		// Rebuilds the list so that entries logged while the activity was paused appear.
		onStarted();
	}

	
    private void onStarted() {
        
        if (cursor != null) {
            stopManagingCursor(cursor);
        }
        
        	// _id holds the store index. original_name keeps the stored name even when the shown
        	// name is replaced by the unknown label.
        	cursor = new MatrixCursor(new String[] { "_id", "image", "name", "phone", "date", "time", "body", "type", "original_name"});
        	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        	DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);

	        int listCount = BlockLogStore.getCount(this) ;

        	// Runs from the highest store index down to 0, so the last stored entry is listed
        	// first. An empty store adds no rows.
        	for( int i = (listCount - 1 ) ; i >= 0 ; i -- ) {

	        	String name = BlockLogStore.getNameAt(this, i);
	        	if ( name.equals("") ) {
	        		name = getString(R.string.unknown);
	        	}
	        	String caller = BlockLogStore.getPhoneAt(this, i);
	        	// A caller of "restricted", in any letter case, is shown as unknown; a null caller
	        	// is kept as is.
	        	if ( ( caller != null ) && ( caller.equalsIgnoreCase("restricted") ) ) {
	        		caller = getString(R.string.unknown);
	        	}
	        	int logType = BlockLogStore.getTypeAt(this, i);
	        	
	        	Date blockDate = new Date(BlockLogStore.getTimeAt(this, i));
	        	String date = dateFormat.format(blockDate);
	        	String time = timeFormat.format(blockDate);
	        	
	        	String body = BlockLogStore.getSmsBodyAt(this, i);

	        	// Type 2 entries are shown with the phone icon
	        	if(logType == 2 ){
	        		cursor.addRow(new Object[] { String.valueOf(i), R.drawable.phone, name, caller, date, time, body, logType, BlockLogStore.getNameAt(this, i)});
	        	} else {
	        		cursor.addRow(new Object[] { String.valueOf(i), R.drawable.message, name, caller, date, time, body, logType, BlockLogStore.getNameAt(this, i)});
	        	}

	        }
	        
	    startManagingCursor(cursor);
	    
	    // The adapter is null only during the call from onCreate.
	    if ( adapter != null ) {
	    	adapter.changeCursor(cursor);
	    }

        // The empty text is shown only when the store holds no entries.
        if(BlockLogStore.getCount(this) == 0){
        	emptyText.setVisibility(View.VISIBLE);
        } else {
        	emptyText.setVisibility(View.GONE);
        }
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    
	    // Item id 1 is the clear action handled in onOptionsItemSelected.
	    MenuItem item = menu.add(0, 1, 0, R.string.block_log_clear);
	    item.setIcon(R.drawable.ic_menu_clear);
	    item.setShortcut('0', 'c');
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		boolean result = false;
		switch (item.getItemId()) {
			case 1:
			    // Clears the store, then rebuilds so the list and the empty text update at once.
			    BlockLogStore.clearLog(this);
			    onStarted();
			    result = true;
			    break;
	    }
	    
	    return result;
	 }
	
	/**
	 * The title depends on call blocking support, matching the empty-state text chosen in
	 * onCreate.
	 */
	private void setupTopBar(){
		CustomLayouts.BreadCrumbs breadCrumbs = (CustomLayouts.BreadCrumbs)findViewById(R.id.threatTopBand);
		
		if(AndroidVersions.isFullCallBlockingSupported()){
			breadCrumbs.setCrumbWithMore(R.string.block_log_topbar_title, 
				R.drawable.ic_menu_back, this.createFinishListener(), this.createMenuListener());	
		}else {
			breadCrumbs.setCrumbWithMore(R.string.block_caller_log_topbar_title, 
					R.drawable.ic_menu_back, this.createFinishListener(), this.createMenuListener());	
		}

	}

}
