package com.obdator.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * E3: full scan through ScanEngineApi as ScanService starts it, with the reputation stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineScanTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private File download;

	/** Records what a ScannerListener (ScanService) is told. */
	static class Recorder implements ScannerListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		volatile int threats = -1;
		boolean stopOnFirstPhase;

		@Override
		public void onScanStarted() {
			events.add("started");
		}

		@Override
		public void onProgress(int threatsFound, int appsScanned, int filesScanned) {
			threats = threatsFound;
			done.countDown();
		}

		@Override
		public void onPhase(ScanPhase phase, int overallProgress, String filePath) {
			events.add(phase.name());
			if (stopOnFirstPhase && phase == ScanPhase.ScanningInstalledApps)
				ScanEngineApi.stopScan();
		}

		@Override
		public void onFileScanned(String filePath, boolean bScannedForMalware, String metadata) {
			if (bScannedForMalware)
				events.add("app " + filePath + " " + metadata);
		}

		@Override
		public void onThreatFound(String filePath, boolean bScannedForMalware, String metadata) {
			if (bScannedForMalware)
				events.add("file " + filePath + " " + metadata);
		}

		@Override
		public boolean onError(Exception e) {
			return true;
		}

		void await() throws InterruptedException {
			assertTrue("scan did not finish", done.await(60, TimeUnit.SECONDS));
		}
	}

	@Before
	public void setUp() throws Exception {
		EngineTestState.newProcess();
		StandIns.start(app);
		// Cloud lookups carry the stored keycode (the licence itself stays refused).
		new LicenseManagerBase(app) {
		}.setLicenseKey("ABCDEFGHIJKLMNOPQRST");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StorageLocator keeps the external root it found first in the process (tests share it)
		download = new File((File) StorageLocator.checkRoot().get(0), "Download");
		download.mkdirs();
	}

	@Test
	public void fullScanFindsListedAndDuplicateEntryAppsAndListedFiles() throws Exception {
		File apps = tmp.newFolder("apps");
		EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(new File(apps, "bad.apk")));
		EngineTestApks.install(app, "com.example.dupzip", EngineTestApks.withDuplicateRootEntry(
				EngineTestApks.build(tmp.newFolder(), "com.example.dupzip", 1), new File(apps, "dup.apk")));
		EngineTestApks.install(app, "com.example.clean", EngineTestApks.build(apps, "com.example.clean", 1));
		File badFile = EngineTestApks.badSample(new File(download, "bad.apk"));
		File ignoredFile = EngineTestApks.badSample(new File(download, "ignored.apk"));
		IgnoreListManager.addItem(app, new MalwareFoundItemFile(app, ignoredFile.getPath(), "", null));

		Recorder listener = new Recorder();
		assertTrue(ScanEngineApi.startScan(app, listener));
		listener.await();

		assertEquals(3, listener.threats);
		assertTrue(listener.events.contains("started"));
		assertTrue(listener.events.contains("ScanningInstalledApps"));
		assertTrue(listener.events.contains("ScanningFiles"));
		assertTrue(listener.events.contains("app com.example.badsample Trojan"));
		assertTrue(listener.events.contains("file " + badFile.getPath() + " Trojan"));

		assertEquals("Android.Trojan.BadSample", AppMatchStore.getById(app, "com.example.badsample").getDefMetadata(app).getName());
		assertEquals("Multiple.Dex.Entries", AppMatchStore.getById(app, "com.example.dupzip").getDefMetadata(app).getName());
		assertNull(AppMatchStore.getById(app, "com.example.clean"));
		assertNotNull(MalwareFoundFileList.getFileByPath(app, badFile.getPath()));
		assertNull(MalwareFoundFileList.getFileByPath(app, ignoredFile.getPath()));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_scan", 0) > 0);
		boolean broadcast = false;
		for (Intent i : Shadows.shadowOf(app).getBroadcastIntents())
			broadcast |= "com.obdator.security.action.SCAN_STATE_CHANGED".equals(i.getAction());
		assertTrue(broadcast);

		// Persisted: read back from their files, as after a restart.
		EngineTestState.reloadStores();
		assertEquals(2, AppMatchStore.getCount(app));
		assertEquals(1, MalwareFoundFileList.getCount(app));
		assertEquals(DefinitionCategoryEnum.Trojan, MalwareFoundFileList.getFileAt(app, 0).getDefMetadata(app).getCategory());
	}

	@Test
	public void scanStoppedAtItsStartRecordsNothing() throws Exception {
		EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(new File(tmp.getRoot(), "bad.apk")));
		Recorder listener = new Recorder();
		listener.stopOnFirstPhase = true;
		assertTrue(ScanEngineApi.startScan(app, listener));
		listener.await();

		assertTrue(listener.events.contains("ScanCanceled"));
		assertEquals(0, AppMatchStore.getCount(app));
		assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(app).getLong("last_scan", 0));
		assertFalse(ScanEngineApi.isRunning());
	}

	@Test
	public void cleanHashIsNotAskedAgainWithinTheHour() throws Exception {
		CommonEngine.initialize(app);
		EngineTestApks.install(app, "com.example.cachecheck", EngineTestApks.build(tmp.getRoot(), "com.example.cachecheck", 7));
		String md5 = com.obdator.engine.common.HashUtil.computeMd5(
				app.getPackageManager().getApplicationInfo("com.example.cachecheck", 0).sourceDir).toLowerCase();
		List<String> requests = StandIns.strada().requests();

		int before = requests.size();
		assertNull(ScanManager.scanPackage(app, ScanType.SYNC_ES, "com.example.cachecheck", null));
		assertTrue(String.join("\n", requests.subList(before, requests.size())).contains(md5));

		before = requests.size();
		assertNull(ScanManager.scanPackage(app, ScanType.SYNC_ES, "com.example.cachecheck", null));
		assertFalse(String.join("\n", requests.subList(before, requests.size())).contains(md5));

		// A listed app is looked up and found on the same path.
		EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(new File(tmp.getRoot(), "bad.apk")));
		DefinitionMetadata found = ScanManager.scanPackage(app, ScanType.SYNC_ES, "com.example.badsample", null);
		assertEquals("Android.Trojan.BadSample", found.getName());
	}
}
