/*
 * Lists SMS senders loaded by SmsSenderLoadTask and returns the tapped sender's name and number.
 * Loading, cursor handling and the empty-list alert follow the other pickers. A tap is accepted
 * for a valid phone number, a short code, or any sender with 3 to 8 digits; anything else shows an
 * invalid-number toast.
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

public class PickSMSSenderActivity extends ListActivity {
    MatrixCursor cursor;
    SimpleCursorAdapter adapter;
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.loading), true, false);
        
        // Load the SMS senders in the background
        new SmsSenderLoadTask(this).start(new Void[0]);
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);
        
        this.cursor.moveToPosition(position);
        String num = this.cursor.getString(2);
        // Strips every non-digit, so 'Bank-1234' yields '1234'; this digit count feeds the 3-to-8
        // rule below.
        String numOnly = this.cursor.getString(2).replaceAll("[^\\d]", "");
        boolean normalPhone = AndroidVersions.isValidPhoneNumber(PickSMSSenderActivity.this, num);
        boolean shortCode = AndroidVersions.isShortCode(num);
        
        // Try internationalized format if not normalPhone
        if (!normalPhone && !shortCode) {
        	// When neither check passes, the plus stays on num, so it is returned with that prefix
        	// even if accepted only by the digit-count rule. If '72345' failed both checks, it
        	// would come back as '+72345'.
        	num = "+" + num;
        	normalPhone = AndroidVersions.isValidPhoneNumber(PickSMSSenderActivity.this, num);
        }

        // The digit-count rule uses numOnly from the unprefixed number, so a sender such as
        // 'Bank-1234' is accepted even though it is not a phone number.
        if (normalPhone || ((numOnly.length() >= 3 && numOnly.length() <= 8) || shortCode)) {
                this.cursor.moveToPosition(position);
                
                Intent intent = new Intent();
                intent.putExtra("name", this.cursor.getString(1));
                intent.putExtra("number", num);
                this.setResult(RESULT_OK, intent);
                this.finish();
        } else {
     	   Toast.makeText(this, R.string.block_list_add_invalid_phone, Toast.LENGTH_SHORT).show();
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
   			alert.setMessage(this.getString(R.string.pick_sms_log_no_entries));
	   		alert.setOnCancelListener(new PickSmsSenderCancelListener(this));
	   		alert.setButton(this.getString(R.string.ok), new PickSmsSenderClickListener(this));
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
