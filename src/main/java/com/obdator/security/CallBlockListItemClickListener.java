package com.obdator.security;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for a click on a contact name or number in the list and displays the edit dialog.
 */
class CallBlockListItemClickListener implements AdapterView.OnItemClickListener {

	final CallBlockListActivity activity;
	
	CallBlockListItemClickListener(CallBlockListActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// Negative positions are ignored.
    	if (position >= 0) {    		
    		this.activity.cursor.moveToPosition(position);
        	// Column 0 must hold a numeric string, or Integer.valueOf throws
        	// NumberFormatException.
        	this.activity.showEditDialog(Integer.valueOf(this.activity.cursor.getString(0)), this.activity.cursor.getString(1), this.activity.cursor.getString(2));
    	}
    }
}
