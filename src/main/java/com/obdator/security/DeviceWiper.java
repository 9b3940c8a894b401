package com.obdator.security;

/**
 * Carries out an ordered wipe ("rw") on ScanService's poll thread. When the wipe cannot run (no
 * device admin), "rw" stays set, so the next service start tries again; the thread slot is freed
 * so a new order can start another attempt.
 */
class DeviceWiper implements Runnable {
	final ScanService service;

	DeviceWiper(final ScanService s) {
		service = s;
	}

	@Override
	public void run() {
		try {
			Logger.info("MobileGuard", "Wiping device");
			DeviceAdminUtils.wipeDevice(service.getApplicationContext());
		} finally {
			synchronized (service.threadLock) {
				service.pollThread = null;
			}
		}
	}
}
