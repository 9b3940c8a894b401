package com.obdator.engine.common.strada;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obdator.engine.common.CloudObjects;
import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.engine.common.LicenseType;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerDisabledKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException.FailureType;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckResultFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkNotConnected;
import com.obdator.engine.common.ScanOption;
import com.obdator.standins.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;

/**
 * E2: the licence client as com.obdator.security.LicenseManager drives it, against the licence
 * stand-in, which refuses everything.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineLicenseTest {

	/** The app's LicenseManager in miniature: a subclass of the base. */
	static final class AppLicenseManager extends LicenseManagerBase {
		AppLicenseManager(Context context) {
			super(context);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private AppLicenseManager licence;

	@Before
	public void setUp() throws Exception {
		com.obdator.engine.EngineTestState.newProcess();
		StandIns.start(app);
		licence = new AppLicenseManager(app);
		licence.clearLicenseCache();
	}

	@After
	public void tearDown() {
		StandIns.start(app);
	}

	private WRLicenseManagerException check(String keycode) {
		try {
			licence.checkLicense(keycode, null, null);
		} catch (WRLicenseManagerException e) {
			return e;
		}
		fail("licence check passed");
		return null;
	}

	@Test
	public void keycodeCheckIsRefusedAndNothingIsLicensed() throws Exception {
		WRLicenseManagerException e = check("ABCD-EFGH-IJKL-MNOP-QRST");
		assertTrue(String.valueOf(e), e instanceof WRLicenseManagerInvalidKeycode);
		assertEquals(FailureType.InvalidKeycode, e.getFailureType());
		assertTrue(StandIns.strada().requests().contains("CheckLicense ABCDEFGHIJKLMNOPQRST"));
		assertEquals(LicenseType.Free, licence.getStoredLicenseType());
		assertNull(licence.getLicenseKey());

		// A keycode the server has revoked: stored as Disabled, which the app shuts down on.
		e = check("REVOKED0000000000001");
		assertTrue(e instanceof WRLicenseManagerDisabledKeycode);
		assertEquals(LicenseType.Disabled, licence.getStoredLicenseType());
		assertEquals("REVOKED0000000000001", licence.getLicenseKey());
	}

	@Test
	public void checkWithoutServerOrNetworkIsANetworkFailure() throws Exception {
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		licence.setLicenseServerHost("http://127.0.0.1:" + closedPort);
		WRLicenseManagerException e = check("ABCD-EFGH-IJKL-MNOP-QRST");
		assertTrue(e instanceof WRLicenseManagerNetworkError);
		assertEquals(FailureType.NetworkError, e.getFailureType());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		e = check("ABCD-EFGH-IJKL-MNOP-QRST");
		assertTrue(e instanceof WRLicenseManagerNetworkNotConnected);
		assertEquals(FailureType.NetworkNotConnected, e.getFailureType());
		assertEquals(LicenseType.Free, licence.getStoredLicenseType());
	}

	@Test
	public void eulaOrderAndAccountCallsAreRefused() {
		licence.setLicenseKey("ABCDEFGHIJKLMNOPQRST");
		CloudObjects.EulaResponse eula = licence.getEula(1);
		assertNotEquals(0, eula.errorCode);
		assertFalse(licence.notifyOrder("GPA.1234", 1, "managed.paid.1.year", System.currentTimeMillis()));
		try {
			licence.verifyAccount("owner@example.test", "secret1", true);
			fail("account verified");
		} catch (WRLicenseManagerLoginFailed expected) {
		}
		try {
			licence.createAccount("owner@example.test", "secret1", "+15550100", false);
			fail("account created");
		} catch (WRLicenseManagerException expected) {
			assertEquals(FailureType.Unexpected, expected.getFailureType());
		}
		assertTrue(StandIns.strada().requests().contains("EulaAccepted ABCDEFGHIJKLMNOPQRST"));
	}

	/** A licence-check reply as the client parses it (Gson), applied to the store. */
	private void applyReply(String json, String keycode) throws InterruptedException {
		new LicenseResponse(new Gson().fromJson(json, CheckLicenseResponse.class)).store(app, keycode, LicenseStore.getInstance(app));
		// Days left count the day begun: read back within the same millisecond, a reply of n days
		// would still have all n whole days left and count n + 1.
		Thread.sleep(1);
	}

	@Test
	public void storedLicenceKeepsTypeExpiryKeycodeAndAccount() throws Exception {
		applyReply("{\"Result\":{\"status\":0},\"License\":{\"daysleft\":2,\"module\":[{\"name\":\"mobile\",\"type\":\"trial\"}]}}",
				"TRIAL-0000-0000-0000-0001");
		assertEquals(LicenseType.Trial, licence.getStoredLicenseType());
		assertEquals(Integer.valueOf(2), licence.getRemainingDays());
		long expires = licence.getExpirationTime(0L);
		assertEquals(expires, licence.getExpirationDate().getTime());
		assertTrue(Math.abs(expires - (System.currentTimeMillis() + 2 * 86400000L)) < 60000L);

		// Kept encrypted in the preferences and read back by a new store (as after a restart).
		String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_LICENSE_INFO", "");
		assertTrue(stored.length() > 0);
		assertFalse(stored.contains("trial"));
		Constructor<LicenseStore> c = LicenseStore.class.getDeclaredConstructor(Context.class);
		c.setAccessible(true);
		LicenseStore reread = c.newInstance(app);
		assertEquals(LicenseType.Trial, reread.getLicenseType());
		assertEquals("TRIAL0000000000000001", reread.getKeycode());

		// Fallback keycode and back.
		licence.setFallbackKeycode("XXXXXXXXXXXXXXXXXXXX");
		assertEquals("XXXXXXXXXXXXXXXXXXXX", licence.getLicenseKey());
		licence.resetKeycode();
		assertEquals("TRIAL0000000000000001", licence.getLicenseKey());

		// Account credentials kept, then cleared.
		licence.saveCredentials("owner@example.test", "secret1");
		assertEquals("owner@example.test", licence.getSecondaryName());
		assertEquals(LicenseManagerBase.computePassId("owner@example.test", "secret1"), licence.getStoredPassword());
		licence.saveAccount("owner@example.test", "secret1");
		assertTrue(licence.getAccountId().length() > 0);
		assertTrue(licence.getAccountToken().length() > 0);
		licence.clearAccountData();
		assertEquals("", licence.getAccountId());
		licence.refreshAccount();
		assertEquals("", licence.getSecondaryName());
		assertEquals("", licence.getStoredPassword());
	}

	@Test
	public void expiryArithmeticAndFailureCodes() throws Exception {
		// Expired: no days left; the stored type stays, the app turns it into Expired.
		applyReply("{\"Result\":{\"status\":0},\"License\":{\"daysleft\":30,\"module\":[{\"name\":\"mobile\",\"type\":\"paid\"}]}}",
				"PAID0000000000000001");
		assertEquals(LicenseType.Paid, licence.getStoredLicenseType());
		assertEquals(Integer.valueOf(30), licence.getRemainingDays());
		// A purchase being confirmed counts as paid for a year.
		licence.flushLicense();
		assertTrue(licence.getRemainingDays() >= 365);

		// paid + sync + pwmgmt modules make Complete.
		applyReply("{\"Result\":{\"status\":0},\"License\":{\"daysleft\":30,\"module\":[{\"name\":\"mobile\",\"type\":\"paid\"},"
				+ "{\"name\":\"sync\",\"type\":\"y\"},{\"name\":\"pwmgmt\",\"type\":\"y\"}]}}", "PAID0000000000000001");
		assertEquals(LicenseType.Complete, licence.getStoredLicenseType());

		try {
			applyReply("{\"Result\":{\"status\":41,\"message\":\"expired keycode\"}}", "PAID0000000000000001");
			fail();
		} catch (WRLicenseManagerInvalidKeycode expected) {
		}
		try {
			applyReply("{\"Result\":{\"status\":21,\"message\":\"too many\"}}", "PAID0000000000000001");
			fail();
		} catch (WRLicenseManagerLicenseCheckResultFailure expected) {
			assertEquals(FailureType.ActivationFailedConsumer, expected.getFailureType());
		}
		assertEquals(FailureType.Unexpected, FailureType.fromCode(999));
		assertEquals(-1, FailureType.Unexpected.getCode());
	}

	@Test
	public void consumerEngineGetsTheCloudOptions() {
		CommonEngine.initialize(app);
		assertTrue(CommonEngine.isOptionEnabled(app, ScanOption.OPTION_CLOUD_SCAN));
		assertTrue(CommonEngine.isOptionEnabled(app, ScanOption.OPTION_FILE_SCAN));
		assertTrue(CommonEngine.isOptionEnabled(app, ScanOption.OPTION_QRESTORE));
		assertFalse(CommonEngine.isOptionEnabled(app, ScanOption.OPTION_LOCAL_SCAN));
		assertTrue(CommonEngine.getLastCheckTime(app) > 0);
	}
}
