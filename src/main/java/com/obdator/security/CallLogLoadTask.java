/*
 * Builds a list of distinct numbers from the call log for PickCallLogActivity. doInBackground
 * reads the cached name and number in the call log's default order and cleans and formats each
 * number. It adds one row of _ID, name and number for each formatted number not seen before.
 * onPostExecute passes the finished cursor to the activity's setCursor.
 */
package com.obdator.security;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.provider.CallLog;

import com.obdator.security.complete.R;

import java.util.ArrayList;

class CallLogLoadTask extends BackgroundTask<Void, Void, MatrixCursor> {
    final PickCallLogActivity activity;

    CallLogLoadTask(PickCallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    protected MatrixCursor doInBackground(Void... params) {
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor callLog = contentResolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER},
                null,
                null, CallLog.Calls.DEFAULT_SORT_ORDER);
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                BaseColumns._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER
        }, callLog.getCount());
        try {
            int id = 1;
            ArrayList<String> seenCalls = new ArrayList<String>();
            int nameCol = callLog.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int numberCol = callLog.getColumnIndex(CallLog.Calls.NUMBER);

            while (callLog.moveToNext()) {
                String num = callLog.getString(numberCol);
                try {
                    // A negative numeric value becomes an empty string. Text that does not parse
                    // as a long, such as a number with a leading +, is logged and kept as it is.
                    if (Long.valueOf(num) < 0L)
                        num = "";
                } catch (Exception e) {
                    Logger.warn("WebrootSecurity", "Invalid number: " + num);
                }
                // Numbers starting with * are dropped before any formatting or deduplication.
                if (num.startsWith("*"))
                    continue;

                // The number is tried as stored, then with + in front: 15551234567 may fail alone
                // but pass as +15551234567, and that form is then formatted. If neither form
                // passes, the raw number is kept unformatted.
                String formatted = num;
                boolean matched = AndroidVersions.isValidPhoneNumber(activity, formatted);
                if (!matched) {
                    formatted = "+" + num;
                    matched = AndroidVersions.isValidPhoneNumber(activity, formatted);
                    if (!matched)
                        formatted = num;
                }
                if (matched)
                    formatted = AndroidVersions.formatPhoneNumber(activity.getApplicationContext(), formatted);
                String name = callLog.getString(nameCol);
                if (name == null || name.compareTo("") == 0)
                    name = activity.getString(R.string.pick_call_log_unknown_name);
                // Deduplication compares formatted text, so two log entries that format the same
                // become one row with the name of the first in sort order. The ids count up from 1
                // over kept rows only.
                if (seenCalls.contains(formatted))
                    continue;
                matrixCursor.addRow(new String[]{
                        String.valueOf(id++),
                        name,
                        formatted
                });
                seenCalls.add(formatted);
            }
        } finally {
            callLog.close();
        }
        return matrixCursor;
    }

    @Override
    protected void onPostExecute(MatrixCursor matrixCursor) {
        super.onPostExecute(matrixCursor);
        activity.setCursor(matrixCursor);
    }
}
