/*
 * Runnable that restores backed-up data into the app's data directory, then removes the
 * license-info preference and applies the upgrade flags whether or not any data was restored.
 * Finally it marks the import complete and wakes a waiter on UpgradeReceiver.lock.
 */
package com.obdator.security;

import java.io.File;

class UpgradeImportTask implements java.lang.Runnable {
	final UpgradeReceiver receiver;

	UpgradeImportTask(UpgradeReceiver receiver){
		this.receiver = receiver;
	}
	
	public void run(){
		File data = new File(UpgradeReceiver.dataDir);
		if (data.exists()) {
			UpgradeReceiver.restoreEula();
			UpgradeReceiver.restorePreferences(receiver.context);
			UpgradeReceiver.restoreBlockList();
			UpgradeReceiver.restoreUrlIgnoreList();
			UpgradeReceiver.restoreAppMatches();
			UpgradeReceiver.restoreFileMatches();
			UpgradeReceiver.restoreBlockLog();
			UpgradeReceiver.restoreAppIgnoreList();
			UpgradeReceiver.restoreFileIgnoreList();
			UpgradeReceiver.restoreLdpLog();
			File temp = new File(UpgradeReceiver.tempDir);
			// File.delete removes a directory only when it is empty. So this succeeds only when
			// every restore consumed its file and nothing else remains.
			temp.delete();
			UpgradeReceiver.importPending = false;
		 }

		// delete license info preference
		PrefsStore.removePref(receiver.context, "PREF_LICENSE_INFO");

		SetupStateManager.applyUpgradeFlags(receiver.context, true, false);

		UpgradeReceiver.importComplete = true;
		synchronized(UpgradeReceiver.lock){
			// notify wakes just one thread waiting on the lock. importComplete is already true
			// when it wakes.
			UpgradeReceiver.lock.notify();
		}
	}
}
