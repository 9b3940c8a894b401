/*
 * Turns system broadcasts into SystemEvent values and passes each one to a shared static listener
 * list. register clears any earlier registration of the single receiver instance, then registers
 * it for screen, package and connectivity broadcasts; unregister removes it and drops the
 * instance. On boot completion, ActiveProtectionService.postBootAction is called through
 * reflection before the listeners run.
 */
package com.obdator.engine.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

// Receives system broadcasts and forwards them to the registered listeners.
public class SystemEventReceiver extends BroadcastReceiver {

	/**
	 * Lets unregisterReceiver skip Context.unregisterReceiver when nothing is registered, since
	 * Android throws for a receiver that is not registered.
	 */
	private boolean registered = false;

	private static final ArrayList listeners = new ArrayList();

	public static final void addListener(SystemEventListener listener) {
		synchronized (listeners) {
			// Duplicates, judged by equals, are skipped, so each listener is notified once per
			// event.
			if (listeners.indexOf(listener) < 0)
				listeners.add(listener);
		}
	}

	public static final void removeListener(SystemEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			SystemEvent event = classifyIntent(intent);

			if (event == SystemEvent.BOOT_COMPLETED) {
				try {
					Class aps;
					// If the class or method is missing, or the call throws, the failure is only
					// logged and the listeners still run.
					aps = Class.forName("com.obdator.engine.ActiveProtectionService");
					Method postBootAction = aps.getMethod("postBootAction", Context.class);
					postBootAction.invoke(null, context);
				} catch (Exception e) {
					Logger.logVerbose("Could not invoke ActiveProtectionService.postBootAction()");
				}
			}

			// Listeners run while the list lock is held, so other threads that add or remove
			// listeners wait until dispatch ends.
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					try {
						((SystemEventListener) listeners.get(i)).onSystemEvent(context, event, intent);
					} catch (Exception e) {
						Logger.logVerbose("Bad event listener encountered", e);
						// A listener that throws is dropped; stepping i back stops the next
						// listener, which has shifted into this slot, from being skipped.
						listeners.remove(i);
						i--;
					}
				}
			}
		}
	}

	private SystemEvent classifyIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_BOOT_COMPLETED))
				return SystemEvent.BOOT_COMPLETED;
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
				return SystemEvent.MEDIA_MOUNTED;
			if (action.equals(Intent.ACTION_PACKAGE_ADDED))
				return SystemEvent.PACKAGE_ADDED;
			if (action.equals(Intent.ACTION_PACKAGE_REPLACED))
				return SystemEvent.PACKAGE_REPLACED;
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
				return SystemEvent.PACKAGE_REMOVED;
			if (action.equals(Intent.ACTION_SCREEN_OFF))
				return SystemEvent.SCREEN_OFF;
			if (action.equals(Intent.ACTION_SCREEN_ON))
				return SystemEvent.SCREEN_ON;
		}
		// Connectivity broadcasts, any other action and a missing action all end here.
		return SystemEvent.UNCLASSIFIED;
	}

	/* === Singleton stuff === */

	private static SystemEventReceiver instance = null;

	/* Called by ActiveProtectionService */
	public final static void register(Context context) {
		SystemEventReceiver.reRegister(context);
	}

	/* Called by ActiveProtectionService */
	public final static void unregister(Context context) {
		SystemEventReceiver.stopReceiving(context);
		instance = null;
	}

	private static void reRegister(Context context) {
		// Unregistering first means repeated register calls do not register the same receiver
		// twice.
		SystemEventReceiver.getInstance().unregisterReceiver(context).registerReceiver(context);
	}

	private static void stopReceiving(Context context) {
		SystemEventReceiver.getInstance().unregisterReceiver(context);
	}

	private static SystemEventReceiver getInstance() {
		if (instance == null)
			instance = new SystemEventReceiver();
		return instance;
	}

	private SystemEventReceiver unregisterReceiver(Context context) {
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
		return this;
	}

	private SystemEventReceiver registerReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// The one receiver is registered with three filters; a single unregisterReceiver call
		// removes all of them.
		context.registerReceiver(this, intentFilter);

		intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// not match them.
		intentFilter.addDataScheme("package");
		context.registerReceiver(this, intentFilter);

		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, intentFilter);

		registered = true;
		return this;
	}

}
