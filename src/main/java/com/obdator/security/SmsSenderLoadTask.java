/*
 * Lists distinct senders from the SMS inbox for PickSMSSenderActivity, as rows of _ID, name and
 * number. doInBackground reads each message's person and address and formats the address when it
 * is a valid phone number. It resolves the person value to a display name in two steps: raw
 * contact to contact ID, then contact to display name. onPostExecute passes the finished cursor to
 * the activity.
 */
package com.obdator.security;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.obdator.security.complete.R;

import java.util.ArrayList;

class SmsSenderLoadTask extends BackgroundTask<Void, Void, MatrixCursor> {
	final PickSMSSenderActivity activity;
	
	SmsSenderLoadTask(PickSMSSenderActivity activity) {
		this.activity = activity;
	}

    @Override
    protected MatrixCursor doInBackground(Void... params) {
        ContentResolver resolver = activity.getContentResolver();
        // The inbox is read through its content URI with no sort order, so rows follow the
        // provider's order.
        Cursor smsCursor = resolver.query(Uri.parse("content://sms/inbox"),
                new String[]{"person", "address"},
                null,
                null, null);
        // Capacity is the message count, which is an upper bound because duplicates are dropped.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                BaseColumns._ID,
                "name",
                "number"
        }, smsCursor.getCount());
        try {
            int id = 1;
            // Holds the numbers already added, compared after formatting, and is searched linearly
            // for each message.
            ArrayList<String> seenPersons = new ArrayList<String>();
            int personCol = smsCursor.getColumnIndex("person");
            int addressCol = smsCursor.getColumnIndex("address");
            while (smsCursor.moveToNext()) {
                String number = smsCursor.getString(addressCol);
                boolean matched = AndroidVersions.isValidPhoneNumber(activity, number);
                if (matched)
                    number = AndroidVersions.formatPhoneNumber(activity, smsCursor.getString(addressCol));
                String name = smsCursor.getString(personCol);
                // A null person skips both lookups and ends up as the unknown-name label.
                if (name != null) {
                    // The first lookup uses the person value as a raw contact _id and maps it to
                    // its contact ID. No match sets name to null.
                    Cursor c = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                            new String[]{
                                    ContactsContract.RawContacts.CONTACT_ID
                            },
                            "_id=?", new String[]{name}, null);
                    try {
                        if (c.moveToFirst())
                            name = c.getString(0);
                        else
                            name = null;
                    } finally {
                        c.close();
                    }
                    if (name != null) {
                        // The second lookup maps that contact ID to its display name, and no match
                        // again gives null.
                        c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                new String[]{
                                        ContactsContract.Data.DISPLAY_NAME
                                },
                                "_id=?", new String[]{name}, null);
                        try {
                            if (c.moveToFirst())
                                name = c.getString(0);
                            else
                                name = null;
                        } finally {
                            c.close();
                        }
                    }
                }
                // Null or empty names, including failed lookups, become the same unknown-name
                // label that the call log picker uses.
                if (name == null || name.compareTo("") == 0)
                    name = activity.getString(R.string.pick_call_log_unknown_name);
                // Duplicates are checked after the lookups, so a repeat sender still costs up to
                // two queries but adds no row. The first message seen for a number supplies its
                // name.
                if (seenPersons.contains(number))
                    continue;
                // The ids count up from 1 over kept rows only.
                matrixCursor.addRow(new String[]{
                        String.valueOf(id++),
                        name,
                        number
                });
                seenPersons.add(number);
            }
        } finally {
            smsCursor.close();
        }
        return matrixCursor;
    }

    @Override
    protected void onPostExecute(MatrixCursor data) {
    	super.onPostExecute(data);
    	activity.setCursor(data);
    }
}
