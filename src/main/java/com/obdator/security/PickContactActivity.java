/*
 * Lists contacts loaded by ContactLoadTask and returns the tapped contact's name and a formatted
 * number to the caller. The loading dialog, cursor handling and empty-list alert follow the
 * call-log picker, with the alert text chosen by the mobileOnly extra. A tap is accepted only when
 * the launching intent carries the blockList extra and BlockListStore.isBlocked returns true for
 * the number. Otherwise it shows an invalid-number toast or, without that extra, does nothing.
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
import android.widget.Toast;

import com.obdator.security.complete.R;

public class PickContactActivity extends ListActivity {
    MatrixCursor cursor;
    SimpleCursorAdapter adapter;
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.loading), true, false);
        
        // Load the contacts in the background
        new ContactLoadTask(this).start(new Void[0]);
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);
        
        this.cursor.moveToPosition(position);
        String num = this.cursor.getString(2);
        boolean normalPhone = AndroidVersions.isValidPhoneNumber(this, num);
        
        // Try internationalized format if not normalPhone
        if (!normalPhone) {
        	// Unlike the call-log picker, num itself is replaced, so a number valid only with a
        	// plus is formatted and, if accepted, returned in that form. A number valid in neither
        	// form is checked and returned as the unformatted plus string.
        	num = "+" + num;
        	normalPhone = AndroidVersions.isValidPhoneNumber(this, num);
        }
        
        if (normalPhone) {
        	num = AndroidVersions.formatPhoneNumber(this.getApplicationContext(), num);
        }
        
        // normalPhone only decides formatting; acceptance rests entirely on the blockList extra
        // and the isBlocked check.
        boolean validPhoneType = false;
        if (this.getIntent().hasExtra("blockList"))
        {
        	if (BlockListStore.isBlocked(this.getApplicationContext(), num))
        	{
        		validPhoneType = true;
        	}
        	else
        	{
        		Toast.makeText(this, R.string.block_list_add_invalid_phone, Toast.LENGTH_SHORT).show();
        	}
        }
        
        if (validPhoneType) {
            // The name comes from the cursor, but the number is the checked and possibly
            // reformatted num, not column 2.
            this.cursor.moveToPosition(position);
            
            Intent intent = new Intent();
            intent.putExtra("name", this.cursor.getString(1));
            intent.putExtra("number", num);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
    
    protected void setCursor(MatrixCursor cursor) {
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
     	
     	if (adapter.getCount() == 0) {
	    	AlertDialog alert = new AlertDialog.Builder(this).create();
	        // The mobileOnly extra only changes the wording of the empty-list message here.
	        if (this.getIntent().hasExtra("mobileOnly"))
	        {
	        	alert.setMessage(this.getString(R.string.pick_contact_no_contacts_mobile_only));
	        }
	        else
	        {
	        	alert.setMessage(this.getString(R.string.pick_contact_no_contacts));
	        }
	   		alert.setOnCancelListener(new PickContactCancelListener(this));
	   		alert.setButton(this.getString(R.string.ok), new PickContactClickListener(this));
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
