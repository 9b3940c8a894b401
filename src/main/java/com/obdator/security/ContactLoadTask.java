/*
 * Builds a name and number list from contacts for PickContactActivity. doInBackground walks every
 * contact in display-name order and runs one phone query per contact. When the starting intent
 * carries a mobileOnly extra, only mobile and work mobile numbers are taken; otherwise every phone
 * row with a non-null number is taken. Each kept number becomes a row of the contact's _ID,
 * display name and number, and onPostExecute hands the cursor to the activity.
 */
package com.obdator.security;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

class ContactLoadTask extends BackgroundTask<Void, Void, MatrixCursor> {
	final PickContactActivity activity;
	
	ContactLoadTask(PickContactActivity activity) {
		this.activity = activity;
	}

    @Override
    protected MatrixCursor doInBackground(Void... params) {
        ContentResolver resolver = activity.getContentResolver();
    	Cursor contactCursors = resolver.query(ContactsContract.Contacts.CONTENT_URI,
    			new String[] {
    				BaseColumns._ID,
    				ContactsContract.Data.DISPLAY_NAME
    			},
    			null,
    			null,
    			ContactsContract.Data.DISPLAY_NAME);
    	// Capacity is the contact count, but rows can exceed it because one contact may add
    	// several numbers.
    	MatrixCursor matrixCursor = new MatrixCursor(new String[] {
    			BaseColumns._ID,
    			"name",
    			"number"
    	}, contactCursors.getCount());
    	while (contactCursors.moveToNext()) {
    		Cursor c;
    		// Only the presence of the extra is checked, not its value.
    		if (activity.getIntent() != null && activity.getIntent().hasExtra("mobileOnly")) {
    			c = activity.getContentResolver().query(
    					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
    					ContactsContract.Data.CONTACT_ID + " = ?" + " and (" + 
    					ContactsContract.CommonDataKinds.Phone.TYPE + " = ?" + " or " +
    					ContactsContract.CommonDataKinds.Phone.TYPE + " = ?)",
    					new String[] {
    						(contactCursors.getString(contactCursors.getColumnIndex(BaseColumns._ID))),
    						String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
    						String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
    				}, ContactsContract.Data.CONTACT_ID);
    		} else {
    	        c = activity.getContentResolver().query(
    	                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
    	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?" + " and " +
    	                ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null",
    	                new String[] {
    	                	(contactCursors.getString(contactCursors.getColumnIndex(BaseColumns._ID)))
    	                }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
    			Logger.debug("WebrootSecurity", "Number: " + c.getCount());
    		}
    		// i counts the numbers added for this contact and dup holds its first number. Later
    		// numbers equal to that first one, ignoring case, are skipped: A, A, B gives rows A
    		// and B.
    		int i=0;
    		String dup = null;
	        while (c.moveToNext()) {
		        if (i==0)
		        	dup = (c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)));
		        else
		        	if (dup.equalsIgnoreCase((c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)))))
		        		continue;
	        	// Every row for one contact repeats that contact's _ID, so _ID is not unique
	        	// across rows.
	        	matrixCursor.addRow(new String[] {
	        			contactCursors.getString((contactCursors.getColumnIndex(BaseColumns._ID))),
	        			(contactCursors.getString(contactCursors.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))),
	        			(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)))	        			
	        	});
	        	i++;
	        }
	        c.close();
    	}

    	contactCursors.close();
    	return matrixCursor;
    }

    @Override
    protected void onPostExecute(MatrixCursor data) {
    	super.onPostExecute(data);
    	activity.setCursor(data);
    }
}
