package com.obdator.engine;

import java.lang.reflect.Field;

/**
 * Test helper: drops the engine's process-wide state (in-memory copies of the stores, the
 * licence and option singletons), as a restart of the app's process would. Robolectric gives
 * each test a new application but keeps the classes' statics.
 */
public final class EngineTestState {

	private EngineTestState() {
	}

	private static void clear(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The in-memory result and ignore lists only, so they are read back from their files. */
	public static void reloadStores() {
		AppMatchStore.apps = null;
		MalwareFoundFileList.files = null;
		IgnoreListManager.apps = null;
		IgnoreListManager.files = null;
	}

	public static void newProcess() throws Exception {
		reloadStores();
		clear("com.obdator.engine.common.CommonEngine", "instance", null);
		clear("com.obdator.engine.common.ScanOptionPrefs", "initTime", 0L);
		clear("com.obdator.engine.common.CloudEngine", "instance", null);
		clear("com.obdator.engine.common.strada.LicenseStore", "instance", null);
		clear("com.obdator.engine.QuarantineSingleton", "instance", null);
	}
}
