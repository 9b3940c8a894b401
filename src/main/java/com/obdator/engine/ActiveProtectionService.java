package com.obdator.engine;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.obdator.engine.common.SystemEvent;
import com.obdator.engine.common.SystemEventListener;
import com.obdator.engine.common.SystemEventReceiver;

/**
 * The service that owns active protection while it runs: system events (install shield, media and
 * screen), the settings audit and secure browsing (SettingsWatcher), the file system shield, the
 * execution shield's scan controller and the log scanner. With a notification it runs in the
 * foreground (the persistent notification).
 */
public class ActiveProtectionService extends Service implements SystemEventListener {
	static final String ACTION_BACKGROUND = "com.obdator.engine.action.BACKGROUND";
	private static final String EXTRA_NOTIFICATION = "notification";
	private static final String EXTRA_NOTIFICATION_ID = "notificationId";

	private static boolean running = false;

	private SettingsWatcher settingsWatcher;
	private LogcatScanner logcatScanner;

	public static boolean isRunning() {
		return running;
	}

	/**
	 * Starts the service (intent may be null). A notification with an id above 0 puts it in the
	 * foreground with that notification; one with another id takes it out.
	 */
	public static void startPersistent(Context context, Intent intent, Notification notification, int id) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, ActiveProtectionService.class);
		if (notification != null) {
			intent.putExtra(EXTRA_NOTIFICATION, notification);
			intent.putExtra(EXTRA_NOTIFICATION_ID, id);
		}
		context.startService(intent);
	}

	/**
	 * Called by SystemEventReceiver after boot: brings protection back with the saved notification
	 * when the persistent option is on.
	 */
	public static void postBootAction(Context context) {
		ProtectionServiceManager.ensurePersistentNotification(context, true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		EngineLog.info("Active protection starting");
		Handler handler = new Handler();

		SystemEventReceiver.addListener(this);
		SystemEventReceiver.register(this);
		settingsWatcher = new SettingsWatcher(this, handler, true);
		ProtectionServiceManager.updateFileMonitor(this);
		ProtectionServiceManager.updateScanController(this);

		logcatScanner = new LogcatScanner(this, handler);
		new Thread(logcatScanner).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
			int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
			if (notification != null && id > 0) {
				startForeground(id, notification);
			} else if (notification != null || ACTION_BACKGROUND.equals(intent.getAction())) {
				stopForeground(true);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		EngineLog.info("Active protection stopping");
		logcatScanner.stop();
		settingsWatcher.release();
		ProtectionServiceManager.stopFileMonitor();
		ProtectionServiceManager.stopScanController();
		SystemEventReceiver.removeListener(this);
		SystemEventReceiver.unregister(this);
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Packages go to the install shield, a mounted card to the file system scan, the screen state
	 * pauses and resumes the execution shield. Boot is handled by postBootAction.
	 */
	@Override
	public void onSystemEvent(Context context, SystemEvent event, Intent intent) {
		Uri data = intent.getData();
		// A file: URI (a mounted card) gives its path; a package: URI its package name.
		String target = (data == null) ? null : "file".equals(data.getScheme()) ? data.getPath() : data.getSchemeSpecificPart();
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

		switch (EventTypeSwitchMap.switchMap[event.ordinal()]) {
		case 2:
			ProtectionServiceManager.updateFileMonitor(context);
			if (target != null && ProtectionIntentService.isFileSystemEnabled(context)) {
				ScanLauncher.startFileSystemScan(context, target);
			}
			break;
		case 3:
			// An update also sends PACKAGE_REPLACED, which scans it.
			if (!replacing) {
				MonitorEventDispatcher.notifyPackageAdded(context, target);
				if (ProtectionIntentService.isInstallEnabled(context)) {
					ScanLauncher.startPackageScan(context, target);
				}
			}
			break;
		case 4:
			MonitorEventDispatcher.notifyPackageReplaced(context, target);
			if (ProtectionIntentService.isInstallEnabled(context)) {
				ScanLauncher.startPackageScan(context, target);
			}
			break;
		case 5:
			if (!replacing) {
				MonitorEventDispatcher.notifyPackageUninstalled(context, target);
			}
			break;
		case 6:
			ProtectionServiceManager.suspendScanController(context);
			break;
		case 7:
			ProtectionServiceManager.resumeScanController(context);
			break;
		default:
			break;
		}
	}
}
