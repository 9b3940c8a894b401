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
		IgnoreListManager.apps.items = null;
		IgnoreListManager.files.items = null;
	}

	public static void newProcess() throws Exception {
		stopProtection();
		stopOldThreads();
		reloadStores();
		clear("com.obdator.engine.common.CommonEngine", "instance", null);
		clear("com.obdator.engine.common.ScanOptionPrefs", "initTime", 0L);
		clear("com.obdator.engine.common.CloudEngine", "instance", null);
		clear("com.obdator.engine.common.strada.LicenseStore", "instance", null);
		// the Strada client, with the 15 minutes it refuses calls after a failure
		clear("com.obdator.engine.common.strada.StradaClient", "instance", null);
		clear("com.obdator.engine.common.strada.StradaClient", "cachedKey", null);
		clear("com.obdator.engine.QuarantineSingleton", "instance", null);
		clear("com.obdator.engine.ScannerModule", "instance", null);
		clear("com.obdator.engine.local.DefinitionStore", "instance", null);
		clearStorage();
		clearUrlChecks();
		clearListeners();
	}

	/**
	 * Active protection's file monitor and scan controller of earlier tests (they hold that test's
	 * application, so their events would go there), its pending download scans, the scan batch and
	 * the hashes remembered as clean.
	 */
	private static void stopProtection() throws Exception {
		for (String stop : new String[] {"stopFileMonitor", "stopScanController"}) {
			java.lang.reflect.Method m = ProtectionServiceManager.class.getDeclaredMethod(stop);
			m.setAccessible(true);
			try {
				m.invoke(null);
			} catch (java.lang.reflect.InvocationTargetException e) {
				clear("com.obdator.engine.ProtectionServiceManager", stop.equals("stopFileMonitor") ? "fileMonitor" : "scanController", null);
			}
		}
		synchronized (FileObserverManager.pendingScans) {
			for (Object timer : FileObserverManager.pendingScans.values())
				((java.util.Timer) timer).cancel();
			FileObserverManager.pendingScans.clear();
		}
		ScanManager.cancelAll();
		java.util.Map<?, ?> clean = (java.util.Map<?, ?>) get("com.obdator.engine.AppScanner", "rollingWindowCache");
		synchronized (clean) {
			clean.clear();
		}
	}

	/**
	 * Ends the work threads earlier tests left running (they hold that test's application and
	 * would cache its preferences or licence front again after a reset): sleeping ones are
	 * interrupted, then each gets a moment to end. One that still runs is not waited for again.
	 */
	public static void stopOldThreads() {
		long end = System.currentTimeMillis() + 5000;
		for (;;) {
			boolean busy = false;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				Thread t = e.getKey();
				StackTraceElement[] stack = e.getValue();
				if (t == Thread.currentThread() || abandoned.contains(t) || stack.length == 0 || !isAppThread(stack))
					continue;
				String top = stack[0].getClassName() + "." + stack[0].getMethodName();
				if (top.equals("java.lang.Thread.sleep"))
					t.interrupt();
				busy = true;
				if (System.currentTimeMillis() > end)
					abandoned.add(t);
			}
			if (!busy || System.currentTimeMillis() > end)
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static final java.util.Set<Thread> abandoned = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Thread, Boolean>());

	/** A thread running the app's own work (not a looper or a pool waiting for work, nor a test's). */
	private static boolean isAppThread(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			String cls = frame.getClassName();
			if (cls.equals("android.os.Looper") || cls.endsWith("Test") || cls.startsWith("org.junit.") || cls.startsWith("com.obdator.standins."))
				return false;
		}
		for (StackTraceElement frame : stack) {
			String cls = frame.getClassName();
			if (cls.startsWith("com.obdator.") || cls.startsWith("com.dranenix."))
				return true;
		}
		return false;
	}

	/** URL check state: temporary ignores, cached results, checks in progress, the ignore flag. */
	private static void clearUrlChecks() throws Exception {
		for (String map : new String[] {"ignoreList", "resultCache", "cacheExpiry"})
			((java.util.Map<?, ?>) get("com.obdator.engine.url.UrlLookup", map)).clear();
		((java.util.List<?>) get("com.obdator.engine.url.UrlLookup", "inProgressHosts")).clear();
		clear("com.obdator.engine.url.UrlGuard", "ignoreEnabled", false);
	}

	/** Listeners components of earlier tests registered (services and activities never destroyed). */
	private static void clearListeners() throws Exception {
		for (String cls : new String[] {"com.obdator.engine.url.ListenerRegistry", "com.obdator.engine.ScanNotifier",
				"com.obdator.engine.ActiveProtectionNotifier", "com.obdator.engine.ActiveProtectionMonitor",
				"com.obdator.engine.LockdownMonitor", "com.obdator.engine.common.SystemEventReceiver"}) {
			java.util.List<?> listeners = (java.util.List<?>) get(cls, "listeners");
			synchronized (listeners) {
				listeners.clear();
			}
		}
		clear("com.obdator.engine.ProtectionListenerHolder", "listener", null);
	}

	private static Object get(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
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
