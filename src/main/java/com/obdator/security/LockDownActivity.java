/*
 * Full-screen lock screen shown while the "ild" preference is set. It appears over the keyguard,
 * turns the screen on, swallows back, navigation and media keys, and shows an optional lost-device
 * message read from preferences. onCreate first clears a stale lock; if "ild" is then false, it
 * opens MainActivity and finishes. Password results arrive at onResult: success clears the
 * lockdown preferences and finishes, and failure shows a toast and reopens the password dialog.
 * The static activeInstance lets other code close the screen through finishLockDown.
 */
package com.obdator.security;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.complete.R;

import java.util.List;

public class LockDownActivity extends StatusActivity implements ResultCallback {

	/**
	 * Registered on the default shared preferences in onCreate and unregistered in onDestroy, so
	 * it only fires while the lock screen is alive.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener =
			new LostMessageChangeListener(this);
		
	private Button emergencyButton;
	
	/**
	 * Read in onDestroy to decide whether the password dialog must be dismissed, and reset to
	 * false after a successful result.
	 */
	boolean lockPending = false;
	
	/**
	 * Set only at the end of a full onCreate, so the redirect path never records an instance;
	 * cleared by finishLockDown or by that same instance's onDestroy.
	 */
	private static LockDownActivity activeInstance = null;
	/**
	 * Static so callers without a reference can close the lock screen; does nothing when no
	 * instance is recorded.
	 */
	public static void finishLockDown() {
		if (activeInstance != null) {
			activeInstance.finish();
			activeInstance = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window wnd = getWindow();
		// These window flags let the activity show over the keyguard and wake the display before
		// any content is set up.
		wnd.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wnd.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must run before "ild" is read, so a stale flag is dropped and the redirect below is
		// taken instead of locking.
		clearStaleLock();
		if (!PrefsStore.getBooleanPref(this, "ild", false)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
				
		getWindow().setBackgroundDrawableResource(R.drawable.bggradient_red);
		
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefChangeListener);
		
		// An empty string means no message, and the message layout keeps its default visibility.
		String lostMSG = PrefsStore.getStringPref(getApplicationContext(), "PREF_LOST_DEVICE_SMS_TEXT", "");
		if (!lostMSG.equals("")) {
			LinearLayout frame = (LinearLayout) findViewById(R.id.LockMessageLayout);
			if(frame.getVisibility() != View.VISIBLE) {
				frame.setVisibility(View.VISIBLE);
			}
			
			TextView msgText = (TextView) findViewById(R.id.LockMessageText);
			msgText.setText(lostMSG);
		}
	
		statusImage.setImageResource(R.drawable.statusred);
		statusText.setText(R.string.lockdown_status);
	
		// Drives the first status line and is passed inverted to the unlock listener, so the
		// listener knows when no command PIN exists.
		boolean haveCommandPin = !TextUtils.isEmpty(PasswordManager.getCommandPin(this));
		// With a command PIN both branches show the same PIN text; only the no-PIN case differs by
		// whether a secure lock exists.
		if (DeviceAdminUtils.hasSecureLock(this)) {
			if (!haveCommandPin) {
				statusLines[0].setText(R.string.lockdown_line1_alt);
			} else {
				statusLines[0].setText(R.string.lockdown_line_pin);
			}
		} else {
			if (!haveCommandPin) {
				statusLines[0].setText(R.string.lockdown_line1);
			} else {
				statusLines[0].setText(R.string.lockdown_line_pin);
			}
		}
		buttons[0].setText(getString(R.string.lockdown_unlock_button));
		buttons[0].setOnClickListener(new UnlockClickListener(this, !haveCommandPin));
		
		// The second line and forgot-password button are set only under the same flag that makes
		// getButtonCount return 2, so buttons[1] is touched only when it is counted.
		if (PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEV_ADMIN_TEMP_PASSWORD")) {
			statusLines[1].setText(R.string.lockdown_line2);
			buttons[1].setText(getString(R.string.forgot_password));
			buttons[1].setOnClickListener(new ForgotPasswordClickListener(this));
		}
		
		emergencyButton = (Button) findViewById(R.id.btnEmergency); 
		emergencyButton.setOnClickListener(new EmergencyDialClickListener(this));
		
		// Devices without telephony get no emergency dial button.
		if (!AccountProvider.isTelephonyAvailable(this)) {
			emergencyButton.setVisibility(View.GONE);
		}
		
		activeInstance = this;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Explicit, as service intents must be from API 21; ScanService dispatches on the action.
        startService(new Intent("ACTION_CLOSE_OVERLAY").setClass(this, ScanService.class));
	}

	@Override
	protected boolean shouldTrackSession() {
		return false;
	}
	
	@Override
	protected int getButtonCount() {
		// Must agree with the flag check in onCreate that decides whether buttons[1] is used.
		if (PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEV_ADMIN_TEMP_PASSWORD")) {
			return 2;
		} else {
			return 1;
		}
	}
	
	@Override
	protected int onStarted() {
		if (PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEV_ADMIN_TEMP_PASSWORD")) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.lockdown;
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// consume navigation, volume and media keys while locked
		int eventNum = event.getKeyCode();
		// Returning true consumes the key so no default handling runs; every key not listed goes
		// to the normal dispatch.
		switch (eventNum) {
			case KeyEvent.KEYCODE_SOFT_LEFT:
			case KeyEvent.KEYCODE_SOFT_RIGHT:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_EXPLORER:
			case KeyEvent.KEYCODE_ENVELOPE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_NOTIFICATION:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Only when the device has no secure lock and the lock is active: reads the single top
		// running task and restarts its package. The same step runs in onPause as well.
		if(!DeviceAdminUtils.hasSecureLock(this) && PrefsStore.getBooleanPrefOrDefault(this, "ild")) {
			List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			if(!tasks.isEmpty()) {
				((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(tasks.get(0).topActivity.getPackageName());
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(!DeviceAdminUtils.hasSecureLock(this) && PrefsStore.getBooleanPrefOrDefault(this, "ild")) {
			List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			if(!tasks.isEmpty()) {
				((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(tasks.get(0).topActivity.getPackageName());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// When a lock is pending, the password dialog is dismissed so it does not outlive the
		// activity.
		if (lockPending) {
			PasswordCheckTask.dismissDialog();
		}
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefChangeListener);
		// The identity check keeps an older instance being destroyed from clearing a newer
		// recorded one.
		if (activeInstance == this) {
			activeInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResult(boolean success) {
		// A wrong password leaves the lock in place and prompts again.
		if (!success) {
			Toast.makeText(this, getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
			PasswordCheckTask.showPasswordDialog(this, this, null, false, false);
		} else {
			// Success clears state in this order: temp password (if the settings-lockdown flag is
			// set), "ild", the lost message, the in-lockdown flag and any stored command data. The
			// activity then finishes.
			lockPending = false;
			if (PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEV_ADMIN_IN_SETTINGS_LOCKDOWN"))
				DeviceAdminUtils.clearTempPassword(this);
			PrefsStore.setBooleanPref(getApplicationContext(), "ild", false);
			PrefsStore.setStringPref(getApplicationContext(), "PREF_LOST_DEVICE_SMS_TEXT", "");
			PrefsStore.setBooleanPref(getApplicationContext(), "PREF_DEV_ADMIN_IN_LOCKDOWN", false);
			if(PrefsStore.hasPref(getApplicationContext(), "PREF_COMMAND_DATA"))
				PrefsStore.removePref(getApplicationContext(), "PREF_COMMAND_DATA");
			finish();
		}
	}

	/**
	 * Drops the "ild" flag when "rw" is false and no account exists, so the lock cannot persist
	 * without either.
	 */
	private void clearStaleLock() {
		if (!PrefsStore.getBooleanPrefOrDefault(this, "rw") && !LicenseManager.hasAccount(this)) {
			if (PrefsStore.getBooleanPrefOrDefault(this, "ild")) {
				PrefsStore.setBooleanPref(this, "ild", false);
			}
		}
	}
}
