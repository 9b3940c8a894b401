/*
 * Collects device facts from Android system services, Build constants, StatFs and the java.net
 * interfaces, and returns them as plain values or JSON strings. getInstance builds one shared
 * instance lazily on its first call. The class keeps no other state, so every method reads fresh
 * system data each time it is called. Methods that need a system service take a Context. The root,
 * emulator, debuggable, device id and serial answers come from the inherited RootDetector methods.
 * The JSON builders catch their failures, so callers get an empty or partly filled object string
 * instead of an exception.
 */
package com.obdator.engine.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.engine.common.AppUsageHelper;
import com.obdator.engine.common.ProcFs;
import com.obdator.engine.common.RootDetector;

/**
 * Generate Device details into DeviceInfo class instance. This is a singleton class.
 */
final class DeviceInfo extends RootDetector {

	/**
	 * Holds the shared instance and stays null until the first getInstance call.
	 */
	private static DeviceInfo instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * Any keyboard value other than KEYBOARD_NOKEYS counts as present, so an undefined keyboard
	 * value also returns true.
	 */
	public boolean isHwKeyboardPresent(Context context) {
		final Configuration config = context.getResources().getConfiguration();
		return (config.keyboard != Configuration.KEYBOARD_NOKEYS);
	}

	/**
	 * Only the trackball navigation value counts, so a device with a dpad or a wheel returns
	 * false.
	 */
	public boolean isTrackballPresent(Context context) {
		final Configuration config = context.getResources().getConfiguration();
		return (config.navigation == Configuration.NAVIGATION_TRACKBALL);
	}

	public String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Returns null when the WifiManager has no connection info.
		return (wifiInfo == null) ? null : wifiInfo.getMacAddress();
	}

	public String getWifiSsid(Context context) {
		String wifiSsid = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the method returns null without reading the connection info.
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			// The SSID can come wrapped in double quotes, so stripping them gives the bare name;
			// for example "\"Home\"" becomes Home.
			wifiSsid = stripQuotes(ssid);
		}
		return wifiSsid;
	}

	/**
	 * Removes the leading and trailing quote only when both are present; null and unquoted values
	 * pass through unchanged.
	 */
	private String stripQuotes(String ssid) {
		if (ssid != null) {
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}
		return ssid;
	}

	public String getWifiSecurity(Context context) {
		String wifiSecurity = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			// Need the WifiConfiguration which must come from the network configs, not from the connection info
			int netId = wifiManager.getConnectionInfo().getNetworkId();
			List<WifiConfiguration> netConfigList = wifiManager.getConfiguredNetworks();
			if (netConfigList != null) {
				// Matches on network id. If the config list is null, or no configured network has
				// the current id, the result stays null.
				for (WifiConfiguration config : netConfigList) {
					if (config.networkId == netId) {
						wifiSecurity = getSecurityType(config);
						break;
					}
				}
			}
		}
		return wifiSecurity;
	}

	/**
	 * Checks run in priority order. WPA_PSK wins even when EAP flags are also set, and EAP or
	 * 802.1X comes next. WEP is reported only when neither is allowed and the first WEP key slot
	 * is filled; anything else stays SECURITY_NONE.
	 */
	private String getSecurityType(WifiConfiguration config) {
		String wifiSecurity = "SECURITY_NONE"; // assume none until proven otherwise
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			wifiSecurity = "SECURITY_PSK";
		} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			wifiSecurity = "SECURITY_EAP";
		} else if (config.wepKeys[0] != null) {
			wifiSecurity = "SECURITY_WEP";
		}
		return wifiSecurity;
	}

	public String getWifiBssid(Context context) {
		String wifiBssid = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiBssid = wifiInfo.getBSSID();
		}
		return wifiBssid;
	}

	public int getWifiRssi(Context context) {
		// Callers see zero when Wi-Fi is off.
		int rssi = 0;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			rssi = wifiInfo.getRssi();
		}
		return rssi;
	}

	public long getExtStorageTotal() {
		// get external storage size in bytes
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both block values are held as long before the multiply, so the product cannot overflow
		// int. For example, 4096-byte blocks × 2,000,000 blocks gives 8,192,000,000 bytes, which
		// is above the int range.
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long bytesTotal = blockSize * blockCount;

		return bytesTotal;
	}

	public long getExtStorageAvail() {
		// get external storage free in bytes
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		// Counts the blocks available to applications, which can be fewer than the raw free
		// blocks.
		long blocksFree = stat.getAvailableBlocks();
		long bytesFree = blockSize * blocksFree;

		return bytesFree;
	}

	public long getDataDirTotal() {
		// get data directory size in bytes
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Uses the same long arithmetic as the external storage total, but on the data partition.
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long bytesTotal = blockSize * blockCount;

		return bytesTotal;
	}

	public long getDataDirAvail() {
		// get data directory free space in bytes
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long blocksFree = stat.getAvailableBlocks();
		long bytesFree = blockSize * blocksFree;

		return bytesFree;
	}

	public String getInetAddresses2() {
		JSONArray ipAddrArr = new JSONArray();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
							&& (inetAddress instanceof Inet4Address || inetAddress instanceof Inet6Address)) {
						ipAddrArr.put(inetAddress.getHostAddress());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ipAddrArr.toString();
	}

	public String getDeviceName() {
		// a device model starting with "sdk" or "Android SDK" is the emulator
		String deviceName = android.os.Build.MODEL;
		// Matching is by prefix, so both "sdk_phone" and "Android SDK built for x86" map to the
		// emulator label.
		if (deviceName.startsWith("sdk") || deviceName.startsWith("Android SDK")) {
			deviceName = "Android SDK Emulator";
		}
		return deviceName;
	}

	public String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/** generate composite version string from OS id information */
	public String getVersionString() {
		// example: Android 2.3.3 [SDK10-Gingerbread-samsung]
		String codeName = "";
		// Any level without a case here, including every level above 23, leaves codeName empty.
		switch (android.os.Build.VERSION.SDK_INT) {
		case 23:
			codeName = "Android M";
			break;
		case 22:
			codeName = "Lollipop";
			break;
		case 21:
			codeName = "Lollipop";
			break;
		case 20:
			codeName = "KitKatW";
			break;
		case 19:
			codeName = "KitKat";
			break;
		case 18:
			codeName = "Jelly Bean";
			break;
		case 17:
			codeName = "Jelly Bean";
			break;
		case 16:
			codeName = "Jelly Bean";
			break;
		case 15:
			codeName = "Ice Cream Sandwich";
			break;
		case 14:
			codeName = "Ice Cream Sandwich";
			break;
		case 13:
			codeName = "Honeycomb";
			break;
		case 12:
			codeName = "Honeycomb";
			break;
		case 11:
			codeName = "Honeycomb";
			break;
		case 10:
			codeName = "Gingerbread";
			break;
		case 9:
			codeName = "Gingerbread";
			break;
		case 8:
			codeName = "Froyo";
			break;
		case 7:
			codeName = "Eclair";
			break;
		case 6:
			codeName = "Eclair";
			break;
		case 5:
			codeName = "Eclair";
			break;
		case 4:
			codeName = "Donut";
			break;
		case 3:
			codeName = "Cupcake";
			break;
		case 2:
			codeName = "Base";
			break;
		case 1:
			codeName = "Base";
			break;
		}
		// For SDK_INT 21 the bracket starts with SDK21-Lollipop. For SDK_INT 24 no case matches,
		// so it starts with just SDK24.
		if (codeName.length() > 0) {
			codeName = "SDK" + android.os.Build.VERSION.SDK_INT + "-" + codeName;
		} else {
			codeName = "SDK" + android.os.Build.VERSION.SDK_INT;
		}
		String brandName = "";
		// An empty BRAND adds nothing, so the bracket then ends right after the SDK part.
		if (android.os.Build.BRAND.length() > 0) {
			brandName = "-" + android.os.Build.BRAND;
		}

		String versionStr = "Android " + android.os.Build.VERSION.RELEASE + " [" + codeName + brandName + "]";
		return versionStr;
	}

	public String getConnStatus(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMgr.getActiveNetworkInfo();
		JSONObject json = new JSONObject();
		try {
			// no active network leaves the object empty
			if (network != null) {
				json.put("typeName", network.getTypeName());
				json.put("subtypeName", network.getSubtypeName());
				json.put("extraInfo", network.getExtraInfo());
				json.put("available", network.isAvailable());
				json.put("connected", network.isConnected());
				json.put("roaming", network.isRoaming());
				json.put("state", network.getState());
			}
		} catch (JSONException e) {
		}
		// A JSONException is swallowed, so the string may hold only the fields put before it.
		return json.toString();
	}

	public String getGeoLocation(Context context) {
		JSONObject json = new JSONObject();
		try {
			LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// An empty Criteria with enabledOnly true picks among the enabled providers. A null
			// result means none is enabled, and the object stays empty.
			String locProvider = locMgr.getBestProvider(new Criteria(), true);
			if (locProvider != null) {
				// If the provider has no last fix, the first getter throws. The catch below
				// handles it, and "{}" is returned because nothing was added yet.
				Location loc = locMgr.getLastKnownLocation(locProvider);
				json.put("accuracy", loc.getAccuracy());
				json.put("altitude", loc.getAltitude());
				json.put("latitude", loc.getLatitude());
				json.put("longitude", loc.getLongitude());
				json.put("provider", loc.getProvider());
				json.put("time", loc.getTime());
			}
		} catch (Exception e) {
			// location unavailable; return what was collected
		}
		return json.toString();
	}

	public int getInstalledPkgCount(Context context) {
		PackageManager pkgMgr = context.getPackageManager();
		// Flag 0 asks for no extra metadata; the count is the size of the list the PackageManager
		// returns.
		List<ApplicationInfo> pkgList = pkgMgr.getInstalledApplications(0);
		return pkgList.size();
	}

	public int getRunningPkgCount(Context context) {
		// Counts whatever AppUsageHelper.getRunningPackages returns for this context.
		return AppUsageHelper.getRunningPackages(context).size();
	}

	public boolean isWifiConnected(Context context) {
		boolean isWifiConn = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager yields false rather than an exception.
		if (connMgr != null) {
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isWifiConn = wifiInfo != null && wifiInfo.isConnected();
		}
		return isWifiConn;
	}

	public MemInfo getMemInfo() {
		// Fields start at zero, so if the ProcFs string fails to parse, a MemInfo with every value
		// at zero is returned.
		MemInfo minfo = new MemInfo();
		try {
			String minfo_str = ProcFs.getMemInfoJson();
			JSONObject minfo_json = new JSONObject(minfo_str);
			// optInt gives 0 for a missing key, so an absent entry does not stop the others from
			// being read.
			minfo.cachedKb = minfo_json.optInt("cachedKb");
			minfo.freeKb = minfo_json.optInt("freeKb");
			minfo.totalKb = minfo_json.optInt("totalKb");
		} catch (JSONException e) {
		}
		return minfo;
	}

	public String getApiLevel() {
		// Returns the string form of the API level, for example "10" where SDK_INT is 10.
		return android.os.Build.VERSION.SDK;
	}

	public String getOsVersion() {
		return System.getProperty("os.version"); // OS version
	}

	/**
	 * This method and the four below forward to the inherited RootDetector methods and return
	 * their results unchanged.
	 */
	public boolean isRooted2() {
		boolean isRooted = super.isRooted();
		return isRooted;
	}

	public boolean isEmulator2() {
		boolean isEmulator = super.isEmulator();
		return isEmulator;
	}

	public boolean isDebuggable2(Context context) {
		boolean isDebuggable = super.isDebuggable(context);
		return isDebuggable;
	}

	public String getDeviceId(Context context) {
		String deviceId = super.loadDeviceId(context);
		return deviceId;
	}

	public String getSerialNo() {
		String serialNo = super.getSerialNumber();
		return serialNo;
	}

}
