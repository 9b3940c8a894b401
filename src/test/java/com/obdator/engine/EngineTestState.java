package com.obdator.engine;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
		AppMatchStore.apps.items = null;
		MalwareFoundFileList.files.items = null;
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
		clear("com.obdator.engine.ScannerModule", "instance", null);
		clear("com.obdator.engine.local.DefinitionStore", "instance", null);
		clearStorage();
	}

	/**
	 * Empties the external storage root StorageLocator resolved when it loaded. Robolectric gives
	 * each test a new external storage directory, but the engine keeps the first one for the whole
	 * process, so files an earlier test left there would be found by the scans of later tests.
	 */
	private static void clearStorage() throws Exception {
		Field f = StorageLocator.class.getDeclaredField("externalRoot");
		f.setAccessible(true);
		deleteContents(new File((String) f.get(null)));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
					deleteContents(file);
				file.delete();
			}
		}
	}
}
