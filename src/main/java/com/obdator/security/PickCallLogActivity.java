/*
 * Lets the user pick an entry from the call log and returns its name and number to the caller.
 * onCreate shows a non-cancelable loading dialog and starts CallLogLoadTask with this activity.
 * setCursor installs a MatrixCursor, binds its name and number columns to the list rows and closes
 * the loading dialog. A tap returns a result and finishes only when the number is valid as given
 * or with a leading plus.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obdator.security.complete.R;

public class PickCallLogActivity extends ListActivity {
    MatrixCursor cursor;
    SimpleCursorAdapter adapter;
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.loading), true, false);
        
        // Load the call log in the background
        new CallLogLoadTask(this).start(new Void[0]);
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);
        this.cursor.moveToPosition(position);
        // Column 1 holds the name and column 2 the number, matching the extras put below.
        String num = this.cursor.getString(2);
        
        boolean normalPhone = AndroidVersions.isValidPhoneNumber(this, num);
        // Try internationalized format if not normalPhone
        if (!normalPhone) {
        	// The plus form is only tested; the result still carries the number as stored in the
        	// cursor.
        	normalPhone = AndroidVersions.isValidPhoneNumber(this, "+" + num);
        }
        
        // Go through to intent
        if (normalPhone) {
            this.cursor.moveToPosition(position);
            
            Intent intent = new Intent();
            intent.putExtra("name", this.cursor.getString(1));
            intent.putExtra("number", this.cursor.getString(2));
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    protected void setCursor(MatrixCursor cursor) {
    	// Stops managing the previous cursor so only the current one stays tied to the activity
    	// lifecycle.
    	if (this.cursor != null) {
    		this.stopManagingCursor(this.cursor);
    	}

    	this.cursor = cursor;
    	this.startManagingCursor(this.cursor);
        
    	// Populate an adapter with the clickable items
     	String[] from = new String[] { "name", "number" };
     	int[] to = new int[] { R.id.contactName, R.id.contactNumber };
     	adapter = new SimpleCursorAdapter(this, R.layout.pick_contact_item, this.cursor, from, to);
     	this.setListAdapter(adapter);
     	
     	// An empty log shows an alert instead of an empty list; any exception from show is
     	// swallowed.
     	if (adapter.getCount() == 0) {
	    	AlertDialog alert = new AlertDialog.Builder(this).create();
	   		alert.setMessage(this.getString(R.string.pick_call_log_no_entries));
	   		alert.setOnCancelListener(new PickCallLogCancelListener(this));
	   		alert.setButton(this.getString(R.string.ok), new PickCallLogClickListener(this));
			try {
				alert.show();
			} catch (Exception e) {
			}
     	}

     	try {
     		progressDialog.cancel();
     	} catch (Exception e) {}
    }
}
