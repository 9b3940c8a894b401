package com.obdator.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.PreferenceStore;
import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;

/**
 * E5: the local scanner (ScannerLocalImpl) with the bundled definitions and the definitions
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineDefinitionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		EngineTestState.newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void offline() throws Exception {
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		PreferenceStore.putString(app, "PREF_DEFINITIONS_URL", "http://127.0.0.1:" + closedPort + "/androiddefs_Endpoint.wdf2");
	}

	private String name(String md5, String pkg, String path) {
		DefinitionMetadata m = ScannerModule.lookupMetadata(app, md5, pkg, path);
		return m == null ? null : m.getName() + "/" + m.getCategory();
	}

	@Test
	public void firstStartImportsTheBundledDefinitions() throws Exception {
		offline();
		assertTrue(ScannerModule.isLocalScannerAvailable(app));
		assertEquals("100", ScannerModule.getDefsVersionFor(app));
		assertEquals("Android.Trojan.LocalSample/Trojan", name("00", "com.example.localbad", null));
	}

	@Test
	public void eachDefinitionTypeMatchesByItsRule() throws Exception {
		offline();
		assertEquals("Android.Spy.ChecksumSample/Spyware", name("ABFE51EE3B2766F3EE5AE07670B3B995", "x", null));
		assertEquals("Android.Trojan.LocalSample/Trojan", name("00", "com.example.localbad", null));
		assertNull(name("00", "com.example.localbad2", null));
		assertEquals("Android.Adware.RegexSample/Adware", name("00", "com.example.adware.toolbar", null));
		assertNull(name("00", "com.example.adwarex", null));
		assertEquals("Android.Trojan.FileNameSample/Trojan", name("00", "x", "/sdcard/Download/installer-crack.apk"));

		File premium = EngineTestApks.build(tmp.newFolder(), "com.example.premium", 1,
				"<uses-permission android:name=\"com.example.premium.SMS_SENDER\"/>");
		assertEquals("Android.PUA.ManifestSample/PUA", name("00", "com.example.premium", premium.getPath()));

		byte[] cert;
		try (InputStream in = getClass().getResourceAsStream("/com/obdator/standins/sample-signer.der")) {
			cert = in.readAllBytes();
		}
		File signed = EngineTestApks.withEntries(EngineTestApks.build(tmp.newFolder(), "com.example.signed", 1),
				new File(tmp.getRoot(), "signed.apk"), false, new String[] {"META-INF/CERT.RSA"}, new byte[][] {cert});
		assertEquals("Android.Worm.CertSample/Worm", name("00", "com.example.signed", signed.getPath()));
		assertNull(name("00", "com.example.plain", EngineTestApks.build(tmp.newFolder(), "com.example.plain", 1).getPath()));
	}

	@Test
	public void offlineFullScanFindsPackageNameAndChecksumMatches() throws Exception {
		offline();
		CommonEngine.initialize(app);
		// Local scanning is an option the engine's licence gives (the consumer one does not).
		PreferenceStore.putBoolean(app, "PREFCC_OPTION_LOCAL_SCAN", true);
		EngineTestApks.install(app, "com.example.localbad", EngineTestApks.build(tmp.newFolder(), "com.example.localbad", 1));
		EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(new File(tmp.getRoot(), "bad.apk")));

		EngineScanTest.Recorder listener = new EngineScanTest.Recorder();
		assertTrue(ScanEngineApi.startScan(app, listener));
		listener.await();

		assertEquals("Android.Trojan.LocalSample", AppMatchStore.getById(app, "com.example.localbad").getDefMetadata(app).getName());
		assertEquals(DefinitionCategoryEnum.Spyware, AppMatchStore.getById(app, "com.example.badsample").getDefMetadata(app).getCategory());
	}

	@Test
	public void updateInstallsNewerServerDefinitionsAndKeepsThemOnFailure() throws Exception {
		StandIns.start(app);
		assertNull(name("00", "com.example.newthreat", null));

		ScannerModule.updateDefs(app, UpdatePolicy.DEFAULT);
		assertEquals("101", ScannerModule.getDefsVersionFor(app));
		assertEquals("Android.Trojan.NewSample/Trojan", name("00", "com.example.newthreat", null));
		assertTrue(new File(app.getFilesDir(), "cachedDef").exists());

		offline();
		try {
			ScannerModule.updateDefs(app, UpdatePolicy.DEFAULT);
			fail("update without a server succeeded");
		} catch (RuntimeException expected) {
		}
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_LAST_DEF_UPDATE_FAILURE", 0) > 0);
		assertEquals("101", ScannerModule.getDefsVersionFor(app));
		assertEquals("Android.Trojan.NewSample/Trojan", name("00", "com.example.newthreat", null));
	}
}
