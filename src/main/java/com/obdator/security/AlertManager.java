/*
 * Keeps a fixed table of 18 portal alerts indexed by slot, mirrored in the private file
 * "PortalAlerts" together with the last reported threat count. The table is built lazily on first
 * access, then overlaid with the saved on/off flags and portal ids. addAlert, addCriticalAlert and
 * removeAlert change a slot only when its flag actually flips. They then save the file and,
 * outside the lock, send the matching add or remove message to the portal. A Context must be
 * passed in before the first load, because loading and saving both read the static context field.
 */
package com.obdator.security;

import android.content.Context;
import android.os.PowerManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertManager {
	
	/**
	 * The list index is the alert slot (0 to 17); entries are cast to SecurityAlert on read.
	 */
	private static ArrayList alerts = null;
	/**
	 * Holds the last Context any caller passed in; loadAlerts and saveAlerts use it, so it must be
	 * set before ensureLoaded first runs.
	 */
	static Context context = null;
	/**
	 * The threat total last reported through slot 0. It is persisted as "threats", and
	 * AlertUpdateTask compares it with the current total to decide whether slot 0 must be sent
	 * again.
	 */
	static int threatCount = 0;
	private static Object alertsLock = new Object();
	/**
	 * AlertUpdateTask holds this for a whole refresh, so two refreshes never interleave.
	 */
	static Object scanLock = new Object();
	
	/**
	 * Always returns true, so the callers' checks on it never skip. It creates 18 default,
	 * switched-off alerts first so that loaded entries can replace them by index.
	 */
	private static boolean ensureLoaded() {
		synchronized (alertsLock) {
			if (alerts == null) {
				alerts = new ArrayList();
				
				for (int i=0; i < 18; i++) {
					SecurityAlert alert = new SecurityAlert(i, false);
					alerts.add(alert);
				}
				
				//Populate with the alerts that currently exist
				if (!loadAlerts(context)) {
					// Also reached when no file exists yet, because loadAlerts returns false in
					// that case; the defaults stay in place.
					Logger.warn("GuardApp", "Could not load persistent alerts.");
				}
			}
		}

		return true;
	}

	/**
	 * id is a slot index from 0 to 17; any other value makes alerts.get throw.
	 */
	public static SecurityAlert getAlert(Context ctx, int id) {
		context = ctx;
		SecurityAlert alert = null;

		synchronized (alertsLock) {
			if (ensureLoaded())
				alert = (SecurityAlert)alerts.get(id);
		}
		return alert;
	}
	
	/**
	 * Each call starts a full refresh on a new thread; concurrent refreshes queue up on scanLock.
	 */
	public static void scheduleUpdate(Context ctx) {
		AlertUpdateTask task = new AlertUpdateTask(ctx);
		Thread thread = new Thread(task);
		thread.start();
	}
	
	/**
	 * Only a change from off to on saves and sends. Adding an alert that is already on leaves its
	 * description and parameters unchanged, so a second call with new count text is ignored.
	 */
	static void addAlert(Context ctx, int typeId, String alertDescription, JSONArray additionalParameters) {
		context = ctx;
		boolean change = false;
		
		if (ensureLoaded()) {
			SecurityAlert alert = null;
			
			synchronized (alertsLock) {			
				alert = (SecurityAlert)alerts.get(typeId);
				
				if (!alert.getValue()) {
					change = true;
					alert.setValue(true);
					alert.setDescription(alertDescription);
					alert.setAdditionalParameters(additionalParameters);
					// Saving while alertsLock is held works because ensureLoaded re-enters the
					// same lock.
					saveAlerts(ctx);
					Logger.info(String.format("adding alert: %s", alert.getDescription()));
				}
			}

			// The portal message is sent after the lock is released.
			if (change) {
				sendAddAlertMessage(context, alert);
			}
		}
	}
	
	/**
	 * Same as addAlert, but also stores the critical flag, which is sent as alertCritical 1 or 0.
	 */
	static void addCriticalAlert(Context ctx, int typeId, String alertDescription, JSONArray additionalParameters, boolean critical) {
		context = ctx;
		boolean change = false;
		
		if (ensureLoaded()) {
			SecurityAlert alert = null;
			
			synchronized (alertsLock) {			
				alert = (SecurityAlert)alerts.get(typeId);
				
				if (!alert.getValue()) {
					change = true;
					alert.setValue(true);
					alert.setDescription(alertDescription);
					alert.setAdditionalParameters(additionalParameters);
					alert.setCritical(critical);
					saveAlerts(ctx);
					Logger.info(String.format("adding alert: %s", alert.getDescription()));
				}
			}

			if (change) {
				sendAddAlertMessage(context, alert);
			}
		}
	}

	/**
	 * Only a change from on to off saves and sends. The remove message carries the alert's current
	 * portal id, which may still be -1.
	 */
	static void removeAlert(Context ctx, int typeId) {
		context = ctx;
		boolean change = false;
		
		if (ensureLoaded()) {
			SecurityAlert alert = null;
			
			synchronized (alertsLock) {
				alert = (SecurityAlert)alerts.get(typeId);
				
				if (alert.getValue()) {
					change = true;
					alert.setValue(false);
					saveAlerts(ctx);
					
					Logger.info(String.format("Removing alert: %s - %d", alert.getDescription(), alert.getAlertId()));
				}
			}
			
			if (change) {
				sendRemoveAlertMessage(ctx, alert);	
			}
		}
	}
	
	/**
	 * Like removeAlert, but before sending it polls every two seconds until the portal has given
	 * the alert an id. If a poll finds no pending portal messages, it returns without sending the
	 * remove, and the flag stays off. An interrupt is logged and polling continues.
	 */
	static void removeAlertWhenIdAssigned(Context ctx, int typeId) {
		context = ctx;
		SecurityAlert alert;
		boolean change = false;
		
		if (ensureLoaded()) {
			synchronized (alertsLock) {
				alert = (SecurityAlert)alerts.get(typeId);
				
				if (alert.getValue()) {
					change = true;
					alert.setValue(false);
					saveAlerts(ctx);
				} else {
					change = false;
				}
			}
			
			// Wait until the portal has assigned an id to the alert
			if (change == true) {
				while (alert.getAlertId() == -1) {
					try {
						Thread.sleep(2000);
						if (!MobilePortalMessages.hasPendingMessages(ctx))
							return;
						
						Logger.info("Waiting for alert id...");
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Logger.info(String.format("Removing alert: %s - %d", alert.getDescription(), alert.getAlertId()));
			}
			if (change) {
				sendRemoveAlertMessage(ctx, alert);
			}
		}
	}
	
	private static void sendAddAlertMessage(Context ctx, SecurityAlert alert) {
		JSONObject root = new JSONObject();
		
		JSONObject params = new JSONObject();

		try {
			params.put("email", LicenseManager.getSecondaryName(ctx));
			params.put("passwordHash", LicenseManager.getStoredPassword(ctx));
			params.put("uniqueDeviceId", LicenseManager.getAccountName(ctx));
			params.put("alertCritical", alert.isCritical() ? 1 : 0);
			params.put("alertDescription", alert.getDescription());
			params.put("alertDate", PasswordManager.formatUtcNow());
			// The type id goes out 1-based, so slot 0 is sent as 1.
			params.put("alertTypeId", alert.getTypeId());
			params.put("alertAdditionalParameters", alert.getAdditionalParameters());
			root.put("params", params);
		} catch (JSONException e) {
			Logger.error("GuardApp", "JSONException: " + e.getMessage(), e);
		}

		// Message type 2 is enqueued with the alert passed along with it.
		MobilePortalMessages.enqueueMessageWithCallback(ctx, 2, root, alert);
	}

	private static void sendRemoveAlertMessage(Context ctx, SecurityAlert alert) {
		JSONObject root = new JSONObject();
		JSONObject params = null;

		try {
			params = new JSONObject();
			params.put("email", LicenseManager.getSecondaryName(ctx));
			params.put("passwordHash", LicenseManager.getStoredPassword(ctx));
			params.put("uniqueDeviceId", LicenseManager.getAccountName(ctx));
			params.put("alertId", alert.getAlertId());
			params.put("alertTypeId", alert.getTypeId());

			root.put("params", params);
		} catch (JSONException e) {
			Logger.error("GuardApp", "removeAlert - JSONException: " + e.getMessage(), e);
		}

		// Message type 3 goes through sendMessageWithCallback rather than the enqueue call used
		// for adds.
		MobilePortalMessages.sendMessageWithCallback(ctx, 3, root, alert);
	}
	
	/**
	 * Reads the whole file in one read sized by available(), sets threatCount and overlays the
	 * entries by index. A corrupt entry is logged and keeps its default. A file with more than 18
	 * entries throws IndexOutOfBounds at the first extra index; that exception is caught below,
	 * the earlier entries stay loaded, and the method returns false.
	 */
	private static boolean loadAlerts(Context ctx) {
		boolean ok = false;

		try {
			FileInputStream fis = ctx.openFileInput("PortalAlerts");
			byte[] data;
			try {
				data = new byte[fis.available()];
				fis.read(data);
			} finally {
				fis.close();
			}

			String str = new String(data);
			try {
				JSONObject root = new JSONObject(str);
				threatCount = root.getInt("threats");
				JSONArray a = root.getJSONArray("array");
				
				synchronized (alertsLock) {
					for (int i=0; i < a.length(); i++) {
						try {
							JSONObject jo = a.getJSONObject(i);
							// The slot comes from the entry's position in the array, not from the
							// file contents.
							SecurityAlert alert = new SecurityAlert(i, false);
							alert.fromJson(i, jo);
							alerts.set(i, alert);
						} catch (JSONException e) {
							Logger.error("GuardApp", "Corrupt item found in alerts array", e);
						}
					}
				}
				
				Logger.debug("GuardApp", "Loaded (" + a.length() + " alerts)");

				ok = true;
				
			} catch (IndexOutOfBoundsException e) {
				Logger.warn("GuardApp", "Index out of bounds", e);
			} catch (JSONException e) {
				Logger.error("GuardApp", "Corrupt alert found", e);
			}

		} catch (FileNotFoundException e) {
			// Do nothing, we just haven't cached yet.
		} catch (IOException ex) {
			Logger.error("GuardApp", "IOException loading alerts array", ex);
		}

		return ok;
	}
	
	//Writes all alerts and the threat count to the cache file
	public static void saveAlerts(Context ctx) {
		// Holds a partial wake lock for the duration of the write and uses the static context, not
		// ctx. Each entry stores only value and alertId, so description, parameters and the
		// critical flag are not persisted.
		if (ensureLoaded()) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobilePortalAlerts::Save");
			wl.acquire();
	
			try {
				JSONArray a = new JSONArray();

				synchronized (alertsLock) {
					for (int i=0; i < alerts.size(); i++) {
						SecurityAlert alert = (SecurityAlert)alerts.get(i);
						JSONObject jo = alert.toJson();
						a.put(jo);
					}
				}

				JSONObject root = new JSONObject();
				try {
					root.put("threats", threatCount);
					root.put("array", a);
				} catch (JSONException e) { }
				
				try {
					// MODE_PRIVATE replaces the whole file on every save.
					FileOutputStream fos = context.openFileOutput("PortalAlerts", Context.MODE_PRIVATE);
					try {
						fos.write(root.toString().getBytes());
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e) {
					Logger.error("GuardApp", "FileNotFoundException writing Alerts", e);
				} catch (IOException e) {
					Logger.error("GuardApp", "IOException writing Alerts", e);
				}
			} finally {
				wl.release();
			}
		}
	}
}
