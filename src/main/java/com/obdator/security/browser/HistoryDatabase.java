/*
 * Stores browsing history and bookmarks in a local SQLite database created through
 * HistoryDbHelper. history_table has one row per URL, and history_log_table is a separate visit
 * log. open() must run before any other method because it sets the database field, and it also
 * prunes non-bookmark rows older than 30 days. Bookmarks live in history_table with bookmark = 1,
 * and deleting their history zeroes date and visits instead of removing the row. URLs are stored
 * in the quoted form from DatabaseUtils.sqlEscapeString, and lookups apply the same escaping so
 * stored and searched values match.
 */
package com.obdator.security.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.Browser;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * HistoryDatabase, handles all the read / write actions to the internal database
 *
 */

public class HistoryDatabase {
	private static final String HISTORY_DB_NAME = "sites";
	private static final int HISTORY_DB_VERSION = 2;
    /**
     * Null until open() runs. If opening for writing failed it is read-only, and inserts and
     * updates then return -1.
     */
    private SQLiteDatabase database;
	private final HistoryDbHelper dbHelper;
	private Context context = null;


	public HistoryDatabase(Context context) {
		this.context = context;
		dbHelper = new HistoryDbHelper(this, context, HISTORY_DB_NAME, null, HISTORY_DB_VERSION);
	}

	// opens the database and removes expired history entries
	public void open() {
		// Only a failure to open for writing reaches this catch, because deleteExpiredHistory
		// handles its own SQLiteException. The read-only fallback skips pruning.
		try {
			database = dbHelper.getWritableDatabase();
			deleteExpiredHistory();
		} catch (SQLiteException e) {
			SecureLog.debug("open database exception caught:"+e.getMessage(),e);
			database = dbHelper.getReadableDatabase();
		}
	}

	// copies the database to external storage
	void backupDatabase() {
	    try {
	        File currentDB = context.getDatabasePath(HISTORY_DB_NAME);

	        if (currentDB.exists()) {
	            // FileOutputStream truncates this file, so each backup overwrites the previous
	            // one.
	            String backupDBPath = Environment.getExternalStorageDirectory().getPath() + "/webroot/sites_backup";

	            File backupDB = new File(backupDBPath);

	            if (!backupDB.exists()) {
	            	if (backupDB.getParentFile() != null) {
	    	        	if (!backupDB.getParentFile().mkdir()) {
	    	        		backupDB.createNewFile();
	    	        	}
	            	}
	            }

	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            try {
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                try {
	                    long length = 128 * 1024 * 1024;
	                    // Each transfer moves at most 128 MB from the source's current position,
	                    // and the loop continues until a call moves nothing. A 300 MB file is
	                    // copied as 128, 128 and 44 MB, and the fourth call returns 0.
	                    long count = Math.min(length, src.size());
	                    for (long currentOffset = 0; dst.transferFrom(src, currentOffset, count) > 0; currentOffset += count) {
	                    }
	                } finally {
	                    dst.close();
	                }
	            } finally {
	                src.close();
	            }
	        }
	    } catch (Exception e) {
	        // Failures are only logged, so callers cannot tell whether a backup was written.
	        SecureLog.error("Error occurred backing up DB" + e.getLocalizedMessage());
	    }
	}

	// gets the entire DB
    public Cursor queryHistory () {
        // Returns every column of every row, and the caller must close the cursor.
        return database.query("history_table",null, null, null, null, null, null);
    }

    public int findHistoryId (String url, String fullUrl) {
    	int rowNumber = -1;
    	if (url != null) {
    		Cursor cursor = null;
    		url = DatabaseUtils.sqlEscapeString(url.replace("\"", "\"\""));
			if (fullUrl != null) {
				fullUrl = DatabaseUtils.sqlEscapeString(fullUrl.replace("\"", "\"\""));
			} else {
				// Without a full URL, both comparisons use url.
				fullUrl = url;
			}
    		String where = "url = \""+url+"\" OR url = \""+fullUrl+"\"";
    		cursor = database.query("history_table",null, where, null, null, null, null);

			if (cursor != null){
				try {
					// Only the first matching row's _id is returned. -1 means either no match or a
					// null url.
					rowNumber = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("_id")) : -1;
				} finally {
					cursor.close(); // close the cursor
				}
    		}
    	}

		return rowNumber; // return the position we found
    }

	// inserts a new entry into the history database
	public long insertHistory(String title, String url, byte[] favicon, Long date, int visits, int bookmark) {
		long rowID = -1;
		try {
			// The schema declares title not null, so a missing title becomes an empty string. A
			// null url skips the insert and returns -1.
			if (title == null)
				title = "";
			if(url != null){
				url = DatabaseUtils.sqlEscapeString(url.replace("\"", "\"\""));

				ContentValues cValues = new ContentValues();
				cValues.put("title", title);
				cValues.put("url", url);
				cValues.put("favicon", favicon);
				cValues.put("date", date);
				cValues.put("visits", visits);
				cValues.put("bookmark", bookmark);

				// SQLiteDatabase.insert reports errors by returning -1 rather than throwing.
				rowID = database.insert("history_table", null, cValues);
			}
		} catch (SQLiteException e) {
			SecureLog.debug("insert into database exception caught: "+e.getMessage(), e);
		}
		return rowID;

	}

	// inserts a new entry into the history log database
	public long insertHistoryLog(String url, Long date) {
		long rowID = -1;
		if(url != null) {
			try {
				url = DatabaseUtils.sqlEscapeString(url.replace("\"", "\"\""));

				ContentValues cValues = new ContentValues();
				cValues.put("url", url);
				cValues.put("date", date);

				// Every call adds a new row, even for a repeated URL. deleteExpiredHistory prunes
				// only history_table, not this log.
				rowID = database.insert("history_log_table", null, cValues);
			} catch (SQLiteException e) {
				SecureLog.debug("insert into database exception caught: "+e.getMessage(), e);
			}
		}
		return rowID;
	}

	// updates a history database entry
	public long updateHistory(int rowID, String title, String url, byte[] favicon, Long date, Integer visits, Integer bookmark) {
		String where = "_id = "+rowID;
		long rowsUpdated = -1;
		// Null arguments leave their columns unchanged, which lets importBookmarks pass null
		// visits to keep the existing count. Returns the number of rows changed, or -1 after a
		// logged SQLiteException.
		try {
			ContentValues cValues = new ContentValues();
			if (title != null)
				cValues.put("title", title);
			if (url != null)
				cValues.put("url", DatabaseUtils.sqlEscapeString(url.replace("\"", "\"\"")));
			if (favicon != null)
				cValues.put("favicon", favicon);
			if (date != null)
				cValues.put("date", date);
			if (visits != null)
				cValues.put("visits", visits);
			if (bookmark != null)
				cValues.put("bookmark", bookmark);

			rowsUpdated = database.update("history_table", cValues, where, null);
		} catch (SQLiteException e) {
			SecureLog.debug("insert into database exception caught: "+e.getMessage(), e);
		}
		return rowsUpdated;
	}

	/**
	 * Clears the flag only when it is 1 and returns the update count. A missing row, or a row that
	 * is not a bookmark, returns -1 without writing. The row keeps its date, so it becomes
	 * ordinary history subject to 30-day pruning.
	 */
	public int removeBookmark(int rowID) {
		String where = "_id = "+rowID;
		Cursor c = database.query("history_table",null, where, null, null, null, null);
		try {
	        if (c != null && c.moveToFirst()) {
	        	int isBookmark = c.getInt(c.getColumnIndex("bookmark"));
	        	if(isBookmark == 1){
		        	ContentValues cValues = new ContentValues();
		        	cValues.put("bookmark", 0);
		        	return database.update("history_table", cValues, where, null);
	        	}
	        }
		} finally {
			if (c != null) {
	        	c.close();
			}
		}
		return -1;
	}

	public int deleteHistory(int rowID) {
		String where = "_id = "+rowID;
		Cursor c = database.query("history_table",null, where, null, null, null, null);
		try {
			// if it's a bookmark, leave it in the database, but mark it as "no longer in recent history" by setting its visit count to 0
	        if (c != null && c.moveToFirst()) {
	        	int isBookmark = c.getInt(c.getColumnIndex("bookmark"));
	        	if(isBookmark == 1){
		        	ContentValues cValues = new ContentValues();
		        	cValues.put("date", 0);
		        	cValues.put("visits", 0);
		        	return database.update("history_table", cValues, where, null);
	        	}
	        	return database.delete("history_table", where, null);
	        }
		} finally {
			if (c != null) {
	        	c.close();
			}
		}
		return -1;
	}
    
	/**
	 * Handles each row as deleteHistory does and returns the count from the last row's operation.
	 * A finished pass therefore returns 1, and an empty table returns -1. An exception ends the
	 * pass, and earlier rows stay changed.
	 */
	public int deleteAllEntries() {
		int rowsAffected = -1;
		Cursor c = queryHistory();
		
		try {
	        if (c != null && c.moveToFirst()) {
	        	while(!c.isAfterLast()) {
					String where = "_id = " + c.getInt(c.getColumnIndex("_id"));
					// if it's a bookmark, leave it in the database, but mark it as "no longer in recent history" by setting its visit count to 0
					int isBookmark = c.getInt(c.getColumnIndex("bookmark"));
					if (isBookmark == 1) {
						ContentValues cValues = new ContentValues();
						cValues.put("date", 0);
						cValues.put("visits", 0);
						rowsAffected = database.update("history_table", cValues, where, null);
					} else {
						rowsAffected = database.delete("history_table", where, null);
					}
					c.moveToNext();
				}
	        }
		} catch (Exception e) {
			return rowsAffected;
		} finally {
			if (c != null) {
	        	c.close();
			}
		}

		return rowsAffected;
	}
	

	/**
	 * Takes the contents of the bookmark database on the device and copies them into our history database
	 * @return always -1
	 */
	public int importBookmarks() {

		Uri allBookmarksUri = android.provider.Browser.BOOKMARKS_URI;
		ContentResolver cr = this.context.getContentResolver();
		String[] projection = { android.provider.BaseColumns._ID,
				android.provider.Browser.BookmarkColumns.TITLE,
				android.provider.Browser.BookmarkColumns.URL,
				android.provider.Browser.BookmarkColumns.VISITS,
				android.provider.Browser.BookmarkColumns.DATE,
				android.provider.Browser.BookmarkColumns.FAVICON };

		// Reads only system bookmark rows (BOOKMARK = 1), most visited first. A null cursor is
		// treated as having no bookmarks.
		Cursor mCur = null;
		// get the system bookmarks
		mCur = cr.query(allBookmarksUri, projection, android.provider.Browser.BookmarkColumns.BOOKMARK + " = 1", null,
				android.provider.Browser.BookmarkColumns.VISITS + " DESC");
		try {
			if (mCur != null) {
				int titleCol = mCur.getColumnIndex(android.provider.Browser.BookmarkColumns.TITLE);
				int urlCol = mCur.getColumnIndex(android.provider.Browser.BookmarkColumns.URL);
				int faviconCol = mCur.getColumnIndex(android.provider.Browser.BookmarkColumns.FAVICON);

				if (mCur.moveToFirst()) {
					while (mCur.isAfterLast() == false) {
						// check for this website in the database
						int dbRowId = findHistoryId(mCur.getString(urlCol), mCur.getString(urlCol));
						if (dbRowId == -1) {
							// New rows get date 0, visits 0 and bookmark 1. Existing rows get date
							// 0 and bookmark 1, while null keeps their visits unchanged.
							insertHistory(mCur.getString(titleCol), mCur.getString(urlCol), mCur.getBlob(faviconCol), 0L, 0, 1);
						} else {
							updateHistory(dbRowId, mCur.getString(titleCol), mCur.getString(urlCol), mCur.getBlob(faviconCol), 0L, null, 1);
						}
						mCur.moveToNext();
					}
				}
			}
		} finally {
			if (mCur != null) {
	        	mCur.close();
			}
		}
		return -1;
	}

	private int deleteExpiredHistory() {
		int result = -1;
		try {
			// The cutoff is local midnight at the start of today minus 30 days. Called at 15:20,
			// it removes non-bookmark rows dated before 00:00 thirty days earlier, while a row
			// from 01:00 that day survives.
			Calendar date = Calendar.getInstance();
			Date now = new Date();
			date.setTime(now);
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
			date.add(Calendar.DAY_OF_YEAR, (-1 * Integer.valueOf(30)));
			// Rows with a null date are never matched, because a comparison with NULL is never
			// true.
			String where = "(bookmark = 0 OR bookmark IS NULL) AND date < " + date.getTimeInMillis();
			result = database.delete("history_table", where, null);
			SecureLog.verbose(String.format("Deleted %d history entries older than 30 days", result));
		} catch (SQLiteException e) {
			SecureLog.debug("truncate history exception caught: "+e.getMessage(), e);
		}
		return result;
	}
}
