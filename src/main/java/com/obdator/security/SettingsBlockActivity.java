/*
 * Shows a password-required screen over the lock screen that swallows back and a list of hardware
 * keys, and finishes only when the password check succeeds. The FACTORY_RESET extra picks between
 * the factory-reset and device-admin message. A failed check shows a toast and reopens the
 * password dialog, so the prompt repeats. A static reference to the current activity is kept, and
 * onDestroy clears it only while it still points to this instance.
 */
package com.obdator.security;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.obdator.security.complete.R;

/**
 * This is used to block the user with a password prompt after a secure lockdown
 * event is performed. It's used to lock the user's settings.
 */
public class SettingsBlockActivity extends StatusActivity implements ResultCallback
{
    /**
     * Cleared in onDestroy only when it still refers to the activity being destroyed, so a newer
     * instance's reference survives.
     */
    private static SettingsBlockActivity instance = null;
    private Button emergencyButton;
    private boolean factoryResetMode = false;
    /**
     * Set false on a successful check; if it is still true at destroy, the open password dialog is
     * dismissed.
     */
    boolean lockdownPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bggradient_gray);
        // The window flags and the clearing of the temporary password apply only above API level
        // 13.
        if (Build.VERSION.SDK_INT > 13)
        {
            // clear the temporary password if the settings lockdown is active
            if (PrefsStore.getBooleanPrefOrDefault(this, "PREF_DEV_ADMIN_IN_SETTINGS_LOCKDOWN"))
            {
                DeviceAdminUtils.clearTempPassword(this);
            }

            // Together these let the activity show over the keyguard, dismiss a non-secure
            // keyguard and keep the display on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // setup the proceed button
        buttons[0].setText(getString(R.string.lockdown_unlock_button));
        buttons[0].setOnClickListener(new SettingsBlockClickListener(this));

        // show the cancel button
        buttons[1].setVisibility(View.VISIBLE);
        buttons[1].setText(this.getString(R.string.cancel));
        buttons[1].setOnClickListener(new CancelClickListener(this));

        // see what mode we are in
        Bundle bundle = getIntent().getExtras();
        // Without extras the mode stays false, so the device-admin message is shown.
        if (bundle != null)
        {
            factoryResetMode = bundle.getBoolean("FACTORY_RESET");
        }

        statusImage.setImageResource(R.drawable.statusyellow);
        statusText.setText(R.string.password_required_header);
        if (factoryResetMode)
            statusLines[0].setText(R.string.factory_reset_password_required);
        else
            statusLines[0].setText(R.string.device_admin_password_required);

        emergencyButton = (Button) findViewById(R.id.btnEmergency);
        // The emergency button from the lockdown layout is hidden.
        emergencyButton.setVisibility(View.GONE);
        instance = this;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected boolean isCheckboxAllowed()
    {
        // do not allow checkbox
        return false;
    }

    @Override
    protected int getButtonCount()
    {
        return 1;
    }

    @Override
    protected int onStarted()
    {
        return 1;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.lockdown;
    }

    @Override
    public void onBackPressed()
    {
        // do nothing
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true consumes both key-down and key-up for the listed codes; every other key
        // gets normal handling.
        switch (event.getKeyCode())
        {
            // consume hardware, navigation and media keys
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
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResult(boolean success)
    {
        if (!success)
        {
            String errorMessage = getResources().getString(R.string.password_incorrect);
            Toast.makeText(SettingsBlockActivity.this, errorMessage, Toast.LENGTH_SHORT).show();        

            // Reopens the password dialog with this activity as its callback, so the prompt
            // repeats until a check succeeds.
            PasswordCheckTask.showPasswordDialog(this, this, null, false, false);
        }
        else
        {
            // Clearing the flag before finish keeps onDestroy from dismissing the dialog after a
            // success.
            lockdownPending = false;
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (lockdownPending)
        {
            PasswordCheckTask.dismissDialog();
        }
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }
}
