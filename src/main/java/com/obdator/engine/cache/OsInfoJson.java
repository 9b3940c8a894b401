/*
 * Turns OS and environment columns into a JSON object with longer snake_case keys. For example,
 * the column "memavailkb" is stored as "memory_available_kilobytes" and "versionstr" as "version".
 * onKeyValue maps each known column to one put helper, and unknown columns are ignored. Most
 * values stay as the strings received. The two package counts are parsed to int, and the six flag
 * columns are parsed as integers and stored as booleans that are true only for 1.
 */
package com.obdator.engine.cache;

import com.obdator.engine.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class OsInfoJson extends JSONObject implements KeyValueCallback
{
    @Override
	public void onKeyValue(String key, String data)
    {
		try
		{
			// Adding a column means adding both a case here and a helper with its JSON key; a
			// column without a case is dropped silently.
			switch (key)
			{
				case "deviceid":
					putDeviceId(data);
					break;
				case "devicename":
					putDeviceName(data);
					break;
				case "locale":
					putLocale(data);
					break;
				case "apilevel":
					putApiLevel(data);
					break;
				case "androidversion":
					putAndroidVersion(data);
					break;
				case "osversion":
					putOsVersion(data);
					break;
				case "sdcardstate":
					putSdCardState(data);
					break;
				case "serialno":
					putSerialNumber(data);
					break;
				case "versionstr":
					putVersion(data);
					break;
				case "macaddr":
					putMacAddress(data);
					break;
				case "inetaddr":
					putInetAddress(data);
					break;
				case "wifissid":
					putWifiSsid(data);
					break;
				case "wifibssid":
					putWifiBssid(data);
					break;
				case "wifisecurity":
					putWifiSecurity(data);
					break;
				case "connstatus":
					putConnectionStatus(data);
					break;
				case "geolocation":
					putGeolocation(data);
					break;
				case "cpuinfo":
					putCpuInfo(data);
					break;
				case "installedpkgcount":
					// Integer.parseInt throws NumberFormatException for null or non-numeric text.
					// That exception is not a JSONException, so the catch below does not handle
					// it, and it leaves onKeyValue.
					putInstalledPackageCount(Integer.parseInt(data));
					break;
				case "runningpkgcount":
					putRunningPackageCount(Integer.parseInt(data));
					break;
				case "memavailkb":
					// Memory and storage sizes are stored as the text received, so JSON readers
					// see a string such as "2048", not a number.
					putMemoryAvailableKb(data);
					break;
				case "memtotalkb":
					putMemoryTotalKb(data);
					break;
				case "datadiravail":
					putDataDirAvailable(data);
					break;
				case "datadirtotal":
					putDataDirTotal(data);
					break;
				case "extstorageavail":
					putExtStorageAvailable(data);
					break;
				case "extstoragetotal":
					putExtStorageTotal(data);
					break;
				case "wificonnected":
					// Only exactly 1 counts as true: "1" stores true, while "0", "2" or "-1" all
					// store false.
					putWifiConnected(Integer.parseInt(data) == 1);
					break;
				case "wifirssi":
					putWifiRssi(data);
					break;
				case "hwkbdpresent":
					putHardwareKeyboardPresent(Integer.parseInt(data) == 1);
					break;
				case "tballpresent":
					putTrackballPresent(Integer.parseInt(data) == 1);
					break;
				case "emulator":
					putEmulator(Integer.parseInt(data) == 1);
					break;
				case "debuggable":
					putDebuggable(Integer.parseInt(data) == 1);
					break;
				case "rooted":
					putRooted(Integer.parseInt(data) == 1);
					break;
			}
		}
		catch (JSONException e)
		{
			// Only put failures reach here; they are logged with the column and value, and the
			// rest of the row can still be stored.
			Logger.e(String.format("JSONException occurred while storing OS info."
							  + " Column name: %s,"
							  + " Column data: %s,"
							  + " Exception: %s",
						  	  key, data, e.getMessage()));
		}
    }

	private void putDeviceId(String data) throws JSONException
	{
		put("device_id", data);
	}

	private void putDeviceName(String data) throws JSONException
	{
		put("device_name", data);
	}

	private void putLocale(String data) throws JSONException
	{
		put("locale", data);
	}

	private void putApiLevel(String data) throws JSONException
	{
		// The API level stays a JSON string, unlike the package counts, which are stored as
		// numbers.
		put("api_level", data);
	}

	private void putAndroidVersion(String data) throws JSONException
	{
		put("android_version", data);
	}

	private void putOsVersion(String data) throws JSONException
	{
		put("os_version", data);
	}

	private void putSdCardState(String data) throws JSONException
	{
		put("sd_card_state", data);
	}

	private void putSerialNumber(String data) throws JSONException
	{
		put("serial_number", data);
	}

	private void putVersion(String data) throws JSONException
	{
		put("version", data);
	}

	private void putMacAddress(String data) throws JSONException
	{
		put("mac_address", data);
	}

	private void putInetAddress(String data) throws JSONException
	{
		put("inet_address", data);
	}

	private void putWifiSsid(String data) throws JSONException
	{
		put("wifi_ssid", data);
	}

	private void putWifiBssid(String data) throws JSONException
	{
		put("wifi_bssid", data);
	}

	private void putWifiSecurity(String data) throws JSONException
	{
		put("wifi_security", data);
	}

	private void putConnectionStatus(String data) throws JSONException
	{
		put("connection_status", data);
	}

	private void putGeolocation(String data) throws JSONException
	{
		put("geolocation", data);
	}

	private void putCpuInfo(String data) throws JSONException
	{
		put("cpu_info", data);
	}

	private void putInstalledPackageCount(int data) throws JSONException
	{
		// This int overload of put writes a JSON number, so the report shows 42 rather than "42".
		put("installed_package_count", data);
	}

	private void putRunningPackageCount(int data) throws JSONException
	{
		put("running_package_count", data);
	}

	private void putMemoryAvailableKb(String data) throws JSONException
	{
		put("memory_available_kilobytes", data);
	}

	private void putMemoryTotalKb(String data) throws JSONException
	{
		put("memory_total_kilobytes", data);
	}

	private void putDataDirAvailable(String data) throws JSONException
	{
		put("data_directory_available_bytes", data);
	}

	private void putDataDirTotal(String data) throws JSONException
	{
		put("data_directory_total_bytes", data);
	}

	private void putExtStorageAvailable(String data) throws JSONException
	{
		put("external_storage_available_bytes", data);
	}

	private void putExtStorageTotal(String data) throws JSONException
	{
		put("external_storage_total_bytes", data);
	}

	private void putWifiConnected(boolean data) throws JSONException
	{
		// The boolean overload stores a JSON true or false, not the 1 or 0 text the column held.
		put("is_wifi_connected", data);
	}

	private void putWifiRssi(String data) throws JSONException
	{
		put("wifi_rssi", data);
	}

	private void putHardwareKeyboardPresent(boolean data) throws JSONException
	{
		put("is_hardware_keyboard_present", data);
	}

	private void putTrackballPresent(boolean data) throws JSONException
	{
		put("is_trackball_present", data);
	}

	private void putEmulator(boolean data) throws JSONException
	{
		put("is_emulator", data);
	}

	private void putDebuggable(boolean data) throws JSONException
	{
		put("is_debuggable", data);
	}

	private void putRooted(boolean data) throws JSONException
	{
		put("is_rooted", data);
	}
}
