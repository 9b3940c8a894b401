package com.obdator.engine.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdator.engine.common.ProcFs;

/**
 * Device OS table. The single row is rebuilt from the current device
 * details on each query.
 */
final class DeviceOsTable {

	// device os
	final static String DEVICEOS_TABLE = "deviceos";
	final static String COLNAME_DEVICEID = "deviceid";
	final static String COLNAME_DEVICENAME = "devicename";
	final static String COLNAME_LOCALE = "locale";
	final static String COLNAME_APILEVEL = "apilevel";
	final static String COLNAME_ANDROID_VERSION = "androidversion";
	final static String COLNAME_OS_VERSION = "osversion";
	final static String COLNAME_SDCARD_STATE = "sdcardstate";
	final static String COLNAME_SERIALNO = "serialno";
	final static String COLNAME_VERSION_STRING = "versionstr";
	final static String COLNAME_MAC_ADDR = "macaddr";
	final static String COLNAME_INET_ADDR = "inetaddr"; // JSON string
	final static String COLNAME_WIFI_SSID = "wifissid";
	final static String COLNAME_WIFI_BSSID = "wifibssid";
	final static String COLNAME_WIFI_SECURITY = "wifisecurity";
	final static String COLNAME_CONN_STATUS = "connstatus"; // JSON string
	final static String COLNAME_GEO_LOCATION = "geolocation"; // JSON string
	final static String COLNAME_CPU_INFO = "cpuinfo";
	final static String COLNAME_INSTALLED_PKG_COUNT = "installedpkgcount";
	final static String COLNAME_RUNNING_PKG_COUNT = "runningpkgcount";
	final static String COLNAME_MEM_AVAIL_KB = "memavailkb";
	final static String COLNAME_MEM_TOTAL_KB = "memtotalkb";
	/**
	 * Storage columns hold bytes, while the memory columns hold kilobytes.
	 */
	final static String COLNAME_DATA_DIR_AVAIL = "datadiravail";
	final static String COLNAME_DATA_DIR_TOTAL = "datadirtotal";
	final static String COLNAME_EXT_STORAGE_AVAIL = "extstorageavail";
	final static String COLNAME_EXT_STORAGE_TOTAL = "extstoragetotal";
	final static String COLNAME_WIFI_CONNECTED = "wificonnected";
	/**
	 * RSSI is 0 when wifi is disabled, the same as the column default.
	 */
	final static String COLNAME_WIFI_RSSI = "wifirssi";
	final static String COLNAME_HWKBD_PRESENT = "hwkbdpresent";
	final static String COLNAME_TRACKBALL_PRESENT = "tballpresent";
	final static String COLNAME_EMULATOR = "emulator";
	final static String COLNAME_DEBUGGABLE = "debuggable";
	final static String COLNAME_ROOTED = "rooted";

	/**
	 * The table is created only if it is missing, so repeated calls are harmless. Text columns
	 * default to null and integer columns to 0, so a column left out of a populated row reads back
	 * as null or 0. Flag columns hold 1 or 0.
	 */
	static final void createTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + DEVICEOS_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLNAME_DEVICEID + " text, "
				+ COLNAME_DEVICENAME + " text, "
				+ COLNAME_LOCALE + " text, "
				+ COLNAME_APILEVEL + " text, "
				+ COLNAME_ANDROID_VERSION + " text, "
				+ COLNAME_OS_VERSION + " text, "
				+ COLNAME_SDCARD_STATE + " text, "
				+ COLNAME_SERIALNO + " text, "
				+ COLNAME_VERSION_STRING + " text, "
				+ COLNAME_MAC_ADDR + " text, "
				+ COLNAME_INET_ADDR + " text, "
				+ COLNAME_WIFI_SSID + " text, "
				+ COLNAME_WIFI_BSSID + " text, "
				+ COLNAME_WIFI_SECURITY + " text, "
				+ COLNAME_CONN_STATUS + " text, "
				+ COLNAME_GEO_LOCATION + " text, "
				+ COLNAME_CPU_INFO + " text, "
				+ COLNAME_INSTALLED_PKG_COUNT + "  integer not null default 0, "
				+ COLNAME_RUNNING_PKG_COUNT + "  integer not null default 0, "
				+ COLNAME_MEM_AVAIL_KB + "  integer not null default 0, "
				+ COLNAME_MEM_TOTAL_KB + "  integer not null default 0, "
				+ COLNAME_DATA_DIR_AVAIL + "  integer not null default 0, "
				+ COLNAME_DATA_DIR_TOTAL + "  integer not null default 0, "
				+ COLNAME_EXT_STORAGE_AVAIL + "  integer not null default 0, "
				+ COLNAME_EXT_STORAGE_TOTAL + "  integer not null default 0, "
				+ COLNAME_WIFI_CONNECTED + "  integer not null default 0, " // BOOL
				+ COLNAME_WIFI_RSSI + "  integer not null default 0, " // signal strength
				+ COLNAME_HWKBD_PRESENT + "  integer not null default 0, " // BOOL
				+ COLNAME_TRACKBALL_PRESENT + "  integer not null default 0, " // BOOL
				+ COLNAME_EMULATOR + "  integer not null default 0, " // BOOL
				+ COLNAME_DEBUGGABLE + "  integer not null default 0, " // BOOL
				+ COLNAME_ROOTED + "  integer not null default 0 " // BOOL
				+ ");");
	}

	/**
	 * "if exists" makes this harmless when the table was never created. The next query needs
	 * createTable to run again first.
	 */
	static final void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DEVICEOS_TABLE);
	}

	/**
	 * Replaces the table contents with one fresh row. Deleting before inserting keeps the table at
	 * a single row. Because _id is AUTOINCREMENT, each rebuild gets a new _id and never reuses the
	 * old one. Only columns accepted by matchesFilter for this projection are looked up.
	 */
	private static final void populate(Context context, String[] projection) {
		// get db instance
		SQLiteDatabase db = ProviderDatabase.getInstance(context).database;
		// delete existing table data
		db.delete(DEVICEOS_TABLE, null, null);
		// get device information
		DeviceInfo devInfo = DeviceInfo.getInstance();

		// Columns not put here take the table defaults: null for text and 0 for integers.
		ContentValues values = new ContentValues();

		// create row
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DEVICEID)) {
			values.put(COLNAME_DEVICEID, devInfo.getDeviceId(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DEVICENAME)) {
			values.put(COLNAME_DEVICENAME, devInfo.getDeviceName());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_LOCALE)) {
			// Stored as the Locale string form, e.g. "en_US".
			values.put(COLNAME_LOCALE, context.getResources().getConfiguration().locale.toString());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_APILEVEL)) {
			values.put(COLNAME_APILEVEL, devInfo.getApiLevel());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_ANDROID_VERSION)) {
			values.put(COLNAME_ANDROID_VERSION, devInfo.getAndroidVersion());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_OS_VERSION)) {
			values.put(COLNAME_OS_VERSION, devInfo.getOsVersion());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_SDCARD_STATE)) {
			values.put(COLNAME_SDCARD_STATE, Environment.getExternalStorageState());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_SERIALNO)) {
			values.put(COLNAME_SERIALNO, devInfo.getSerialNo());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_VERSION_STRING)) {
			values.put(COLNAME_VERSION_STRING, devInfo.getVersionString());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_MAC_ADDR)) {
			values.put(COLNAME_MAC_ADDR, devInfo.getMacAddress(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_INET_ADDR)) {
			values.put(COLNAME_INET_ADDR, devInfo.getInetAddresses2());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_WIFI_SSID)) {
			values.put(COLNAME_WIFI_SSID, devInfo.getWifiSsid(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_WIFI_BSSID)) {
			values.put(COLNAME_WIFI_BSSID, devInfo.getWifiBssid(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_WIFI_SECURITY)) {
			values.put(COLNAME_WIFI_SECURITY, devInfo.getWifiSecurity(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_CONN_STATUS)) {
			values.put(COLNAME_CONN_STATUS, devInfo.getConnStatus(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_GEO_LOCATION)) {
			values.put(COLNAME_GEO_LOCATION, devInfo.getGeoLocation(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_CPU_INFO)) {
			values.put(COLNAME_CPU_INFO, ProcFs.getCpuInfo());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_INSTALLED_PKG_COUNT)) {
			values.put(COLNAME_INSTALLED_PKG_COUNT, devInfo.getInstalledPkgCount(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_RUNNING_PKG_COUNT)) {
			values.put(COLNAME_RUNNING_PKG_COUNT, devInfo.getRunningPkgCount(context));
		}
		// One MemInfo read supplies both memory columns, so both are filled when either one is
		// requested.
		if (ProviderDatabase.matchesFilter(projection, COLNAME_MEM_AVAIL_KB) || ProviderDatabase.matchesFilter(projection, COLNAME_MEM_TOTAL_KB)) {
			MemInfo minfo = devInfo.getMemInfo();
			// Available means free plus cached kilobytes, as MemInfo computes it.
			values.put(COLNAME_MEM_AVAIL_KB, minfo.getAvailKb());
			values.put(COLNAME_MEM_TOTAL_KB, minfo.getTotalKb());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DATA_DIR_AVAIL)) {
			values.put(COLNAME_DATA_DIR_AVAIL, devInfo.getDataDirAvail());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DATA_DIR_TOTAL)) {
			values.put(COLNAME_DATA_DIR_TOTAL, devInfo.getDataDirTotal());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_EXT_STORAGE_AVAIL)) {
			values.put(COLNAME_EXT_STORAGE_AVAIL, devInfo.getExtStorageAvail());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_EXT_STORAGE_TOTAL)) {
			values.put(COLNAME_EXT_STORAGE_TOTAL, devInfo.getExtStorageTotal());
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_WIFI_CONNECTED)) {
			// Booleans are stored as 1 or 0 to match the integer flag columns.
			values.put(COLNAME_WIFI_CONNECTED, devInfo.isWifiConnected(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_WIFI_RSSI)) {
			values.put(COLNAME_WIFI_RSSI, devInfo.getWifiRssi(context));
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_HWKBD_PRESENT)) {
			values.put(COLNAME_HWKBD_PRESENT, devInfo.isHwKeyboardPresent(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_TRACKBALL_PRESENT)) {
			values.put(COLNAME_TRACKBALL_PRESENT, devInfo.isTrackballPresent(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_EMULATOR)) {
			values.put(COLNAME_EMULATOR, devInfo.isEmulator2() ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_DEBUGGABLE)) {
			values.put(COLNAME_DEBUGGABLE, devInfo.isDebuggable2(context) ? 1 : 0);
		}
		if (ProviderDatabase.matchesFilter(projection, COLNAME_ROOTED)) {
			values.put(COLNAME_ROOTED, devInfo.isRooted2() ? 1 : 0);
		}
		// insert the row
		db.insert(DEVICEOS_TABLE, null, values);
	}

	/**
	 * Rebuilds the row before reading, so every call reflects the device state at that moment and
	 * costs one delete plus one insert. The same projection drives both steps. Selection and
	 * sortOrder apply only to the read, so a selection that excludes the row gives an empty
	 * cursor, not stale data.
	 */
	public static final Cursor query(Context context, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// populate the table on each query to provide most current data
		populate(context, projection);
		// get db instance
		SQLiteDatabase db = ProviderDatabase.getInstance(context).database;
		// run the query on the table and return the result cursor
		return db.query(DEVICEOS_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

}
