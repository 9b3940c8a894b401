package com.obdator.engine;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.obdator.engine.cache.AppInfoProvider;
import com.obdator.engine.cache.DeviceInfoJson;
import com.obdator.engine.cache.InstalledAppsTable;
import com.obdator.engine.cache.RunningAppsTable;
import com.obdator.engine.common.HashUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * E1: the device-info provider (as DeviceInfoJson builds it in-process) and the device report.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineDeviceInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private Map<String, String> md5ByPackage(Cursor c) {
		Map<String, String> rows = new HashMap<>();
		while (c.moveToNext())
			rows.put(c.getString(c.getColumnIndexOrThrow("packagename")), c.getString(c.getColumnIndexOrThrow("md5")));
		c.close();
		return rows;
	}

	@Test
	public void providerListsInstalledAndRunningApps() throws Exception {
		File one = EngineTestApks.build(tmp.getRoot(), "com.example.one", 1);
		File two = EngineTestApks.build(tmp.getRoot(), "com.example.two", 1);
		EngineTestApks.install(app, "com.example.one", one);
		EngineTestApks.install(app, "com.example.two", two);

		AppInfoProvider provider = new AppInfoProvider(app);
		Map<String, String> installed = md5ByPackage(provider.queryProjection(InstalledAppsTable.contentUri, null));
		assertEquals(HashUtil.computeMd5(one.getPath()).toLowerCase(), installed.get("com.example.one"));
		assertEquals(HashUtil.computeMd5(two.getPath()).toLowerCase(), installed.get("com.example.two"));

		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.example.two:remote", 4242,
				new String[] {"com.example.two"});
		proc.uid = 10077;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(proc));
		Cursor running = provider.queryProjection(RunningAppsTable.contentUri,
				new String[] {"packagename", "processname", "processid", "userid", "md5"});
		assertTrue(running.moveToFirst());
		assertEquals("com.example.two", running.getString(0));
		assertEquals("com.example.two:remote", running.getString(1));
		assertEquals(4242, running.getInt(2));
		assertEquals(10077, running.getInt(3));
		assertEquals(installed.get("com.example.two"), running.getString(4));
		assertFalse(running.moveToNext());
		running.close();
	}

	@Test
	public void cachedEntryIsDroppedWhenThePackageFileChanges() throws Exception {
		File apk = new File(tmp.getRoot(), "base.apk");
		java.nio.file.Files.copy(EngineTestApks.build(tmp.newFolder(), "com.example.upd", 1).toPath(), apk.toPath());
		EngineTestApks.install(app, "com.example.upd", apk);
		AppInfoProvider provider = new AppInfoProvider(app);
		String oldMd5 = md5ByPackage(provider.queryProjection(InstalledAppsTable.contentUri, null)).get("com.example.upd");
		assertEquals(HashUtil.computeMd5(apk.getPath()).toLowerCase(), oldMd5);

		// An update replaces the file in place: the cached md5 must not survive it.
		java.nio.file.Files.copy(EngineTestApks.build(tmp.newFolder(), "com.example.upd", 2).toPath(), apk.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		apk.setLastModified(apk.lastModified() + 5000);
		String newMd5 = md5ByPackage(provider.queryProjection(InstalledAppsTable.contentUri, null)).get("com.example.upd");
		assertNotEquals(oldMd5, newMd5);
		assertEquals(HashUtil.computeMd5(apk.getPath()).toLowerCase(), newMd5);
	}

	@Test
	public void deviceReportHoldsAccountsAndPackageCounts() throws Exception {
		Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.test", "com.google"));
		EngineTestApks.install(app, "com.example.one", EngineTestApks.build(tmp.getRoot(), "com.example.one", 1));
		int installed = app.getPackageManager().getInstalledApplications(0).size();

		JSONObject report = new JSONObject(new DeviceInfoJson(app).toString());

		JSONObject account = report.getJSONObject("account_info");
		assertEquals("owner@example.test", account.getString("email"));
		assertEquals("com.google", account.getString("type"));
		assertEquals(installed, report.getJSONObject("os_info").getInt("installed_package_count"));
		assertEquals(android.os.Build.MODEL, report.getJSONObject("build_info").getString("model"));
		assertTrue(report.getJSONObject("os_info").getLong("memory_total_kilobytes") > 0);
		assertTrue(report.has("telephony_info"));
	}
}
