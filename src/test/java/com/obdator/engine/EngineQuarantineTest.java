package com.obdator.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import com.obdator.engine.common.CommonEngine;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * E3: quarantine and restore through QuarantineManager as the antivirus screens drive it, and
 * the ignore lists.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineQuarantineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final DefinitionMetadata trojan = new DefinitionMetadata("Android.Trojan.BadSample", DefinitionCategoryEnum.Trojan, 9999);
	private File apk;
	private File badFile;
	private byte[] sample;
	private InstalledAppItem appItem;
	private MalwareFoundItemFile fileItem;

	/** The screen's side: the uninstall and install screens act at once. */
	class Screens implements QuarantineListener, RestoreListener {
		final CountDownLatch done = new CountDownLatch(1);
		int errors = -1;
		byte[] restoredApk;

		@Override
		public void onStarted() {
		}

		@Override
		public void onFinished(int errorCount) {
			errors = errorCount;
			done.countDown();
		}

		@Override
		public void onProgress(MalwareFoundType type, String name, int percent) {
		}

		@Override
		public boolean onItemError(MalwareFoundItem item, Exception err) {
			return false;
		}

		@Override
		public boolean onItemQuarantined(InstalledAppItem app, QuarantineRecord item) {
			Shadows.shadowOf(EngineQuarantineTest.this.app.getPackageManager()).removePackage(app.toJSON2());
			return true;
		}

		@Override
		public void onItemRestoring(String filename, QuarantineRecord item) {
			try {
				restoredApk = Files.readAllBytes(new File(filename).toPath());
				EngineTestApks.install(app, item.getPackageName(), new File(filename));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		void await() throws InterruptedException {
			assertTrue(done.await(30, TimeUnit.SECONDS));
			assertEquals(0, errors);
		}
	}

	@Before
	public void setUp() throws Exception {
		EngineTestState.newProcess();
		CommonEngine.initialize(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk = EngineTestApks.badSample(new File(tmp.getRoot(), "base.apk"));
		badFile = EngineTestApks.badSample(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk"));
		sample = Files.readAllBytes(apk.toPath());
		EngineTestApks.install(app, "com.example.badsample", apk);
		// Not a bitmap, like adaptive icons: the quarantine draws it into its .png.
		Shadows.shadowOf(app.getPackageManager()).setApplicationIcon("com.example.badsample",
				new android.graphics.drawable.ColorDrawable(0xffcc0000));
		appItem = new InstalledAppItem(app, "com.example.badsample", trojan);
		fileItem = new MalwareFoundItemFile(app, badFile.getPath(), "", trojan);
	}

	private void quarantineBoth() throws Exception {
		AppMatchStore.add(app, appItem);
		MalwareFoundFileList.addFile(app, fileItem);
		Screens screens = new Screens();
		assertTrue(QuarantineManager.startScan(app, screens, Arrays.asList(appItem, fileItem)));
		screens.await();
	}

	private QuarantineRecord record(MalwareFoundType type) {
		for (int i = 0; i < QuarantineManager.getCount(); i++)
			if (QuarantineManager.getEntryAt(i).getType() == type)
				return QuarantineManager.getEntryAt(i);
		return null;
	}

	@Test
	public void quarantineMovesFileAndAppIntoTheQuarantine() throws Exception {
		quarantineBoth();

		assertFalse(badFile.exists());
		assertFalse(ScanEngineApi.isPackageInstalled(app, "com.example.badsample"));
		assertEquals(0, AppMatchStore.getCount(app));
		assertEquals(0, MalwareFoundFileList.getCount(app));

		// Listed again from the folder: the .wqf headers are read back.
		QuarantineManager.reload();
		assertEquals(2, QuarantineManager.getCount());
		QuarantineRecord file = record(MalwareFoundType.File);
		assertEquals(badFile.getPath(), file.getOriginalPath());
		assertTrue(file.getQuarantinePath().endsWith(".wqf"));
		assertEquals("Android.Trojan.BadSample", file.getDefinitionMetadata(app).getName());
		QuarantineRecord pkg = record(MalwareFoundType.InstalledApp);
		assertEquals("com.example.badsample", pkg.getPackageName());
		assertEquals(apk.getPath(), pkg.getOriginalPath());
		assertNotNull(pkg.getIcon());

		assertTrue(QuarantineManager.deleteEntry(file));
		assertFalse(new File(file.getQuarantinePath()).exists());
		QuarantineManager.reload();
		assertEquals(1, QuarantineManager.getCount());
	}

	@Test
	public void restoreBringsTheFileBackAndHandsTheApkToTheInstaller() throws Exception {
		quarantineBoth();
		QuarantineManager.reload();
		Screens screens = new Screens();
		assertTrue(QuarantineManager.startRestore(app, screens,
				Arrays.asList(record(MalwareFoundType.File), record(MalwareFoundType.InstalledApp))));
		screens.await();

		assertArrayEquals(sample, Files.readAllBytes(badFile.toPath()));
		assertArrayEquals(sample, screens.restoredApk);
		assertTrue(ScanEngineApi.isPackageInstalled(app, "com.example.badsample"));
		QuarantineManager.reload();
		assertEquals(0, QuarantineManager.getCount());
		// Restored items are not reported again.
		assertTrue(IgnoreListManager.indexOfFile(app, badFile.getPath()) >= 0);
		assertTrue(IgnoreListManager.indexOfApp(app, "com.example.badsample") >= 0);
	}

	@Test
	public void ignoreListAddsListsRemovesAndClearsPersistently() {
		IgnoreListManager.addItem(app, appItem);
		IgnoreListManager.addItem(app, fileItem);
		IgnoreListManager.addItem(app, fileItem);
		EngineTestState.reloadStores();
		assertEquals(1, IgnoreListManager.getAppCount(app));
		assertEquals(1, IgnoreListManager.getFileCount(app));
		IgnoredAppItem ignoredApp = IgnoreListManager.getAppAt(app, 0);
		assertEquals("com.example.badsample", ignoredApp.getPackageName());
		assertEquals("Android.Trojan.BadSample", ignoredApp.refreshMetadata(app).getName());
		assertEquals("bad.apk", IgnoreListManager.getFileAt(app, 0).getFileName());

		IgnoreListManager.removeApp(app, ignoredApp);
		assertEquals(-1, IgnoreListManager.indexOfApp(app, "com.example.badsample"));
		assertEquals(0, IgnoreListManager.indexOfFile(app, badFile.getPath()));

		IgnoreListManager.addItem(app, appItem);
		IgnoreListManager.clearAll(app);
		EngineTestState.reloadStores();
		assertEquals(0, IgnoreListManager.getAppCount(app));
		assertEquals(0, IgnoreListManager.getFileCount(app));
	}
}
