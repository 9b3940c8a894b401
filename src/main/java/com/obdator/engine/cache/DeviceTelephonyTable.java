/*
 * Keeps a one-row SQLite table holding a snapshot of telephony state. Each query first deletes all
 * rows, then builds a new row from TelephonyHelper and inserts it. The row holds only the columns
 * that ProviderDatabase.matchesFilter accepts for the caller's projection. The caller's query then
 * runs against that row. The column constants are shared by the schema, the populate step and
 * callers' projections, and flags are stored as the integers 1 or 0.
 */
package com.obdator.engine.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class DeviceTelephonyTable {

	// device telephony
	final static String DEVICETELEPHONY_TABLE = "devicetelephony";
	/**
	 * Column names also serve as ContentValues keys and projection entries, so renaming one
	 * changes what callers must request.
	 */
	final static String COLNAME_ENABLED = "enabled";
	final static String COLNAME_SIM_PRESENT = "simpresent";
	final static String COLNAME_LINE1_PHONE_NO = "phonenumber";
	final static String COLNAME_SIM_ISO_COUNTRY_CODE = "countrycode";
	final static String COLNAME_GSM_ENABLED = "gsmenabled";
	final static String COLNAME_PHONE_TYPE = "phonetype";
	final static String COLNAME_SIM_SERIAL_NO = "simserialno";
	final static String COLNAME_CALL_STATE = "callstate";
	final static String COLNAME_DEVICE_ID = "deviceid";
	final static String COLNAME_DEVICE_SW_VERSION = "deviceswversion";
	final static String COLNAME_NETWORK_OPERATOR_NAME = "nwoperatorname";
	final static String COLNAME_NETWORK_TYPE = "nwtype";

	/**
	 * "if not exists" lets this run on a database that already has the table without raising an
	 * error. Columns that populate skips default to 0 for flags and to null for text.
	 */
	static final void createTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + DEVICETELEPHONY_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLNAME_ENABLED + "  integer not null default 0, " // BOOL
				+ COLNAME_SIM_PRESENT + "  integer not null default 0, " // BOOL
				+ COLNAME_LINE1_PHONE_NO + " text, "
				+ COLNAME_SIM_ISO_COUNTRY_CODE + " text, "
				+ COLNAME_GSM_ENABLED + "  integer not null default 0, " // BOOL
				+ COLNAME_PHONE_TYPE + " text, "
				+ COLNAME_SIM_SERIAL_NO + " text, "
				+ COLNAME_CALL_STATE + " text, "
				+ COLNAME_DEVICE_ID + " text, "
				+ COLNAME_DEVICE_SW_VERSION + " text, "
				+ COLNAME_NETWORK_OPERATOR_NAME + " text, "
				+ COLNAME_NETWORK_TYPE + " text "
				+ ");");
	}

	static final void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DEVICETELEPHONY_TABLE);
	}

	/**
	 * The row is replaced rather than updated: after the delete and insert, the table holds just
	 * the new row.
	 */
	private static final void populate(Context context, String[] projection) {
		// get db instance
		SQLiteDatabase db = ProviderDatabase.getInstance(context).database;
		// delete existing table data
		db.delete(DEVICETELEPHONY_TABLE, null, null);
		// get telephony helper
		TelephonyHelper teleMgr = TelephonyHelper.getInstance();

		// Only columns accepted by matchesFilter get a value, so a narrow projection also skips
		// the TelephonyHelper calls for the other columns.
		ContentValues values = new ContentValues();

		// create row
		if (ProviderDatabase.matchesFilter(projection, COLNAME_ENABLED)) {
			// Booleans are stored as 1 or 0 to fit the integer flag columns.
			values.put(COLNAME_ENABLED, teleMgr.hasTelephonyFeature(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_SIM_PRESENT)) {
			values.put(COLNAME_SIM_PRESENT, teleMgr.hasPhoneOrSim(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_LINE1_PHONE_NO)) {
			values.put(COLNAME_LINE1_PHONE_NO, teleMgr.getPhoneNumber(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_SIM_ISO_COUNTRY_CODE)) {
			values.put(COLNAME_SIM_ISO_COUNTRY_CODE, teleMgr.getCountryCode(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_GSM_ENABLED)) {
			values.put(COLNAME_GSM_ENABLED, teleMgr.isGsmPhone(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_PHONE_TYPE)) {
			values.put(COLNAME_PHONE_TYPE, teleMgr.getPhoneTypeName(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_SIM_SERIAL_NO)) {
			values.put(COLNAME_SIM_SERIAL_NO, teleMgr.getSimSerialNumber2(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_CALL_STATE)) {
			values.put(COLNAME_CALL_STATE, teleMgr.getCallStateName(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DEVICE_ID)) {
			values.put(COLNAME_DEVICE_ID, teleMgr.getDeviceId2(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DEVICE_SW_VERSION)) {
			values.put(COLNAME_DEVICE_SW_VERSION, teleMgr.getSoftwareVersion(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_NETWORK_OPERATOR_NAME)) {
			values.put(COLNAME_NETWORK_OPERATOR_NAME, teleMgr.getNetworkOperatorName2(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_NETWORK_TYPE)) {
			values.put(COLNAME_NETWORK_TYPE, teleMgr.getNetworkTypeName(context));
		}
		// insert the row
		db.insert(DEVICETELEPHONY_TABLE, null, values);
	}

	/**
	 * populate must run before the select so the cursor reflects current telephony state.
	 * Selection, arguments and sort order go straight to SQLiteDatabase.query with no grouping.
	 */
	public static final Cursor query(Context context, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// populate the table on each query to provide most current data
		populate(context, projection);
		// get db instance
		SQLiteDatabase db = ProviderDatabase.getInstance(context).database;
		// run the query on the table and return the result cursor
		return db.query(DEVICETELEPHONY_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

}
