/*
 * Saves the add/edit block list dialog. It validates the typed name and number, then either
 * updates the entry at entryIndex when existingId is non-empty or appends a new one. After saving
 * it refreshes the list through onStarted and closes the dialog. A number that fails phone
 * validation even with a leading plus is saved in digits-only form if the activity's isValidName
 * accepts those digits. Otherwise, as with an empty name, a toast is shown and the dialog stays
 * open.
 */
package com.obdator.security;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obdator.security.complete.R;

/**
 * Handles clicking Add button on the edit block list entry dialog by adding a new entry or updating the existing one.
 */
class CallBlockListAddListener implements View.OnClickListener {

	final CallBlockListActivity activity;
	final EditText phoneInput;
	final EditText nameInput;
	/**
	 * An empty string marks a new entry; any other value means editing the entry at entryIndex.
	 */
	final String existingId;
	final int entryIndex;
	final Dialog dialog;
	
	CallBlockListAddListener(CallBlockListActivity activity, EditText phoneInput, EditText nameInput,
			String existingId, int entryIndex, Dialog dialog) {
		this.activity = activity;
		this.phoneInput = phoneInput;
		this.nameInput = nameInput;
		this.existingId = existingId;
		this.entryIndex = entryIndex;
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(View v) {
        String phone = this.phoneInput.getText().toString();
        // Strips every non-digit; for example, "(555) 123-4567" becomes "5551234567".
        String simplePhone = this.phoneInput.getText().toString().replaceAll("[^\\d]", "");

        boolean isKnown = AndroidVersions.isValidPhoneNumber(activity, phone);
        
        if (!isKnown) {
        	// Retries with a leading plus, so "441234567890" becomes "+441234567890". If that
        	// validates, the plus form is the one saved.
        	phone = "+" + phone;
        	isKnown = AndroidVersions.isValidPhoneNumber(activity, phone);
        }
        
        if (this.nameInput.getText().toString().trim().equals("")) {
        	Toast.makeText(this.activity.getApplicationContext(), R.string.block_list_add_empty_name, Toast.LENGTH_SHORT).show();
        }
        else if (isKnown) {
            if (!this.existingId.equals("")) {
        		BlockListStore.updateEntry(this.activity, this.entryIndex, this.nameInput.getText().toString(), phone);
        		this.activity.onStarted();
            	this.dialog.dismiss();
        	} else {
        		BlockListStore.addEntry(this.activity, this.nameInput.getText().toString(), phone);
        		this.activity.onStarted();
            	this.dialog.dismiss();
        	}
        }
        else if (this.activity.isValidName(simplePhone)) {
        	// Fall back to the digits-only form of the number.
        	if (!this.existingId.equals("")) {
        		BlockListStore.updateEntry(this.activity, this.entryIndex, this.nameInput.getText().toString(), simplePhone);
        		this.activity.onStarted();
            	this.dialog.dismiss();
        	} else {
        		BlockListStore.addEntry(this.activity, this.nameInput.getText().toString(), simplePhone);
        		this.activity.onStarted();
            	this.dialog.dismiss();
        	}        		
        }
        else {
            Toast.makeText(this.activity, R.string.block_list_add_invalid_phone, Toast.LENGTH_SHORT).show();        		
        }
    }
}
