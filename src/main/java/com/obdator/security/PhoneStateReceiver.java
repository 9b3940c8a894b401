/*
 * Watches phone-state broadcasts and ends or silences incoming calls whose number is on the block
 * list, or whose number is unrecognised when unknown-number blocking is on. onReceive decides
 * whether to block and calls blockCall. blockCall gets the hidden ITelephony binder through
 * getTelephony and ends the call via endCall2, which retries once after an exception. The static
 * lastState keeps the previous call state across receiver instances, letting blockCall tell an
 * ordinary ring from a second call arriving while the user is already talking.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.obdator.security.complete.R;

import java.lang.reflect.Method;

public class PhoneStateReceiver extends AnalyticsReceiver {
	/**
	 * Updated only when a broadcast passes through without blocking, so a blocked ring leaves the
	 * earlier state in place.
	 */
	protected static String lastState = null;

	protected Context context;
	protected ITelephony telephony = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(
				"ShieldApp",
				"Phone state changed: "
						+ intent.getExtras().getString(
								TelephonyManager.EXTRA_STATE)
						+ " previous state: " + lastState);

		AndroidVersions.initialize(context);

		this.context = context;

		if (intent.getExtras().getString(TelephonyManager.EXTRA_STATE)
				.compareTo(TelephonyManager.EXTRA_STATE_RINGING) == 0) {
			String incomingNumber = intent.getExtras().getString(
					TelephonyManager.EXTRA_INCOMING_NUMBER);

			Logger.debug("ShieldApp", "Call received from: "
					+ incomingNumber);

			// Numbers that fail isValidNumber, including a null caller ID, skip the block-list
			// lookup and fall to the unknown-number rule.
			if (this.isValidNumber(incomingNumber)) {
				// Call blocking defaults to on when the preference was never set; both that flag
				// and a block-list match at index 0 or above are needed.
				if (PrefsStore
						.getBooleanPref(
								context,
								"PREF_CALL_BLOCKING_ENABLED",
								true)
						&& BlockListStore.findEntryIndex(context,
								incomingNumber) >= 0) { // Blocked
					blockCall(incomingNumber);

					Logger.debug("ShieldApp", "Blocking call from: "
							+ incomingNumber);

					ActivityReporter.logUninstallPasswordState(context,
							incomingNumber);
					return;
				}
			} else if (PrefsStore
					.getBooleanPrefOrDefault(context,
							"PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS")) { // Assume
																			// unknown
																			// numbers
																			// are
																			// blocked
				this.blockCall(incomingNumber);

				Logger.debug("ShieldApp",
						"Blocked call from unknown number");

				ActivityReporter
						.logUninstallPasswordState(context, "activity_call_blocked_param_unknown");
				return;
			}
		}

		PhoneStateReceiver.lastState = intent.getExtras().getString(
				TelephonyManager.EXTRA_STATE);

	}

	private void blockCall(String incomingNumber) {
		if (this.getTelephony() != null) {
			Logger.debug("ShieldApp", "Got teleservice");
			// A previous OFFHOOK state means this ring is a waiting call during an active one;
			// only on GSM is that call ended, otherwise the ringer is just silenced.
			if (PhoneStateReceiver.lastState != null
					&& PhoneStateReceiver.lastState
							.compareTo(TelephonyManager.EXTRA_STATE_OFFHOOK) == 0) { // User
																						// is
																						// already
																						// on
																						// the
																						// phone
				if (((TelephonyManager) this.context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
					String result;
					if (this.endCall2(false)) {
						result = "Success";
					} else {
						result = "Failure";
					}

					// Hands the number and the Success or Failure outcome to BlockLogTask for
					// recording.
					BlockLogTask blockLogTask = new BlockLogTask(this);
					blockLogTask.start(new String[] { incomingNumber, result });
				} else {
					Logger.debug("ShieldApp",
							"In call waiting on a non-GSM device - nothing we can do");

					// Silencing the ringer should at least avoid interrupting
					// the user
					try {
						this.getTelephony().silenceRinger();
					} catch (Exception | LinkageError e) {
						Logger.error(
								"ShieldApp",
								"Failed to silence ringer due to an exception ",
								e);
					}
				}
			} else {
				String result;
				if (this.endCall2(false)) {
					result = "Success";
				} else {
					result = "Failure";
				}

				BlockLogTask blockLogTask = new BlockLogTask(this);
				blockLogTask.start(new String[] { incomingNumber, result });
			}
		} else {
			Logger.error("ShieldApp",
					"Could not block call as teleservice was not available");
		}
	}

	/**
	 * Returns the cached binder when present. Otherwise it looks up getITelephony on the manager's
	 * runtime class by reflection, makes it accessible, invokes it and caches the result. Any
	 * failure is logged and yields null, which blockCall treats as no service.
	 */
	private ITelephony getTelephony() {
		// getITelephony is hidden from public API
		// Retreive it using reflection.
		if (this.telephony != null) {
			return this.telephony;
		}

		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> c = null;
			Logger.verbose("ShieldApp", "Get getTeleService...");
			c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			this.telephony = (ITelephony) m.invoke(telephonyManager);
			return this.telephony;
		} catch (Exception e) { // Many types of exceptions can happen: Class
								// not found, No such method,
								// illegal access, invocation target
			e.printStackTrace();
			Logger.error("ShieldApp",
					"FATAL ERROR: could not connect to telephony subsystem");
			Logger.error("ShieldApp", "Exception object: " + e);
		}
		return null;
	}

	/**
	 * Accepts a number only when it has at least two characters and its second byte lies in 48 to
	 * 57, the ASCII digits. For example, '+15551234' passes on '1', 'Private' fails on 'r', and
	 * '5' fails on length.
	 */
	final boolean isValidNumber(String number) {
		if (number == null) {
			return false;
		} else if (number.length() < 2) {
			return false;
		} // can't look at charAt index one if we are out of bounds
		else if (number.getBytes()[1] > 47 && number.getBytes()[1] < 58) {
			return true;
		} // if the second character is a digit it is a valid phone number
		else {
			return false;
		}
	}

	/**
	 * Only an exception counts as failure; a false return from endCall is logged and still yields
	 * true, with a notification shown on the retry pass. After an exception the cached binder is
	 * cleared and the method calls itself once with shouldRetry true, so getTelephony reflects
	 * again. A second exception returns false with no further retry.
	 */
	private boolean endCall2(boolean shouldRetry) {
		boolean terminated;

		try {
			if (!this.getTelephony().endCall()) {
				Logger.debug("ShieldApp", "End call failed");
				Logger.debug("ShieldApp",
						"Cannot use special end call handling on Android 2.3 and up");

				if (shouldRetry) {
					NotificationHelper.showNotification(this.context,
							R.drawable.icon_info, this.context
									.getString(R.string.phone_receiver_could_not_block_call_title),
							this.context
									.getString(R.string.phone_receiver_could_not_block_call_body),
							new Intent(this.context, BlockLogActivity.class));
				}
			}
			terminated = true;
		} catch (Exception | LinkageError e) {
			// A platform whose ITelephony has no endCall throws NoSuchMethodError here.
			Logger.error("ShieldApp",
					"Exception trying to end call: " + e.getMessage(), e);
			// reset telephony object
			this.telephony = null;
			terminated = false;
		}

		if (!terminated && !shouldRetry) {
			// Retry once
			return this.endCall2(true);
		}
		return terminated;
	}

}
