package com.obdator.engine;

import static org.junit.Assert.*;

import android.app.Application;

import com.obdator.engine.common.EngineManager;
import com.obdator.engine.common.Logger;
import com.obdator.engine.common.PreferenceStore;
import com.obdator.engine.logging.LogSink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * E1: engine logging routed to the sink given to EngineManager.init, and the engine preferences
 * with their default tables.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineFoundationTest {

	static final class RecordingSink extends LogSink {
		final List<String> lines = new ArrayList<>();

		@Override
		public void error(String tag, String msg) {
			lines.add("E " + msg);
		}

		@Override
		public void error(String tag, String msg, Throwable tr) {
			lines.add("E " + msg + " / " + tr.getMessage());
		}

		@Override
		public void warn(String msg) {
			lines.add("W " + msg);
		}

		@Override
		public void info(String msg) {
			lines.add("I " + msg);
		}

		@Override
		public void debug(String msg) {
			lines.add("D " + msg);
		}

		@Override
		public void verbose(String msg) {
			lines.add("V " + msg);
		}
	}

	@After
	public void resetSink() {
		EngineManager.getInstance().init(null, null);
	}

	@Test
	public void logOutputReachesTheSinkGivenToInit() {
		// The facades fetch their writer/sink when they load; load them before init, as the app may.
		Logger.logDebug("before init");
		com.obdator.engine.url.Logger.logDebug("before init");

		RecordingSink sink = new RecordingSink();
		EngineManager.getInstance().init(sink, null);

		Logger.logError("cache failed");
		Logger.logWarning("slow");
		Logger.logVerbose("detail");
		com.obdator.engine.url.Logger.logInfo("url checked");
		com.obdator.engine.url.Logger.logException("lookup failed", new RuntimeException("timeout"));
		EngineLog.debug("scan step");
		EngineLog.error("scan broke", new IllegalStateException("io"));

		assertEquals(java.util.Arrays.asList("E cache failed", "W slow", "V detail", "I url checked",
				"E lookup failed / timeout", "D scan step", "E scan broke / io"), sink.lines);
	}

	@Test
	public void preferencesReadBackWithTableDefaults() {
		Application app = RuntimeEnvironment.getApplication();
		// Boolean keys of PrefKeySet default to true, other keys to false.
		assertTrue(PreferenceStore.getBoolean(app, "PREF_USE_CLOUD_BASED_SCANNING"));
		assertFalse(PreferenceStore.getBoolean(app, "PREF_INIT_SCAN_OCCURRED"));
		// String defaults: DefinitionsVersionMap, else "" (callers call length()).
		assertEquals("1", PreferenceStore.getString(app, "PREF_DEFINITIONS_FILE_VERSION"));
		assertEquals("", PreferenceStore.getString(app, "PREF_SAVEDON_TITLE"));
		assertEquals(-1, PreferenceStore.getIntOrDefault(app, "PREF_SAVEDON_ID", -1));

		PreferenceStore.putBoolean(app, "PREF_USE_CLOUD_BASED_SCANNING", false);
		PreferenceStore.putString(app, "PREF_DEFINITIONS_FILE_VERSION", "7");
		PreferenceStore.putInt(app, "PREF_SAVEDON_ID", 23546);
		PreferenceStore.putLong(app, "last_scan", 1234567890123L);
		assertFalse(PreferenceStore.getBoolean(app, "PREF_USE_CLOUD_BASED_SCANNING"));
		assertEquals("7", PreferenceStore.getString(app, "PREF_DEFINITIONS_FILE_VERSION"));
		assertEquals(23546, PreferenceStore.getInt(app, "PREF_SAVEDON_ID"));
		assertEquals(1234567890123L, PreferenceStore.getLong(app, "last_scan"));
		// A value of another type reads as the default instead of throwing.
		assertEquals(0, PreferenceStore.getInt(app, "last_scan"));

		PreferenceStore.remove(app, "PREF_USE_CLOUD_BASED_SCANNING");
		PreferenceStore.remove(app, "PREF_DEFINITIONS_FILE_VERSION");
		assertTrue(PreferenceStore.getBoolean(app, "PREF_USE_CLOUD_BASED_SCANNING"));
		assertEquals("1", PreferenceStore.getString(app, "PREF_DEFINITIONS_FILE_VERSION"));
	}
}
