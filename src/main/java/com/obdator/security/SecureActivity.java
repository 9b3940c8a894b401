/*
 * Base activity that, on each resume outside debug mode, sends most screens through setup routing
 * and a password prompt, sends them back to MainActivity when the license has expired, then
 * refreshes the content padding, tablet frame width and status-colored background. The title is
 * updated from the license type in every mode. Setup, account creation, about and support screens
 * skip routing and the prompt; those plus the main and registration screens skip the expiry check.
 * onResult, the password callback, enables the portal or shows the prompt again, and onStarted
 * stores the class name that getConfiguratorOrigin later loads.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

import java.lang.reflect.Field;

/**
 * Implements ResultCallback; onResult below handles the outcome of the password check.
 */
public class SecureActivity extends BaseActivity implements ResultCallback {
    /**
     * Id of the last background drawable applied; 0 means none yet, so the first applyBackground
     * always sets one.
     */
    private int backgroundResId = 0;

    // ----------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // Everything in this block runs outside debug mode only; updateTitle at the end runs in
        // every mode.
        if (!isDebugMode()) {
            // Exact class comparison, so a subclass of a listed screen does not match; these seven
            // screens skip routing and the password dialog.
            boolean isAccountCreationActivity = getClass() == AccountCreationActivity.class;
            if (!isAccountCreationActivity) {
                isAccountCreationActivity = getClass() == NewAboutActivity.class;
            }
            if (!isAccountCreationActivity) {
                isAccountCreationActivity = getClass() == SupportActivity.class;
            }
            if (!isAccountCreationActivity) {
                isAccountCreationActivity = getClass() == ConfiguratorWelcomeScreen.class;
            }
            if (!isAccountCreationActivity) {
                isAccountCreationActivity = getClass() == ConfiguratorPortalScreen.class;
            }
            if (!isAccountCreationActivity) {
                isAccountCreationActivity = getClass() == ConfiguratorLdpScreen.class;
            }
            if (!isAccountCreationActivity) {
                isAccountCreationActivity = getClass() == ConfiguratorCompleteScreen.class;
            }

            if (!isAccountCreationActivity) {
                onStarted();
                // The password dialog is shown only while the portal is not enabled; onResult
                // enables it on success.
                if (!PasswordManager.isPortalEnabled()) {
                    PasswordCheckTask.showPasswordDialog(this, this, this, true, false);
                }
            }

            // Nine classes are exempt from the expiry check: the seven above plus MainActivity and
            // NewRegistrationActivity.
            if (getClass() != NewAboutActivity.class && getClass() != SupportActivity.class) { // no expiry redirect on
                // About, Support, Main, Registration, setup and account creation screens
                if (getClass() != MainActivity.class) {
                    if (getClass() != NewRegistrationActivity.class) {
                        if (getClass() != ConfiguratorWelcomeScreen.class) {
                            if (getClass() != ConfiguratorPortalScreen.class) {
                                if (getClass() != ConfiguratorLdpScreen.class) {
                                    if (getClass() != ConfiguratorCompleteScreen.class) {
                                        if (getClass() != AccountCreationActivity.class) {
                                            // If the license has expired, go back to the Main activity.
                                            if (LicenseManager.isExpiredShutdown(this)) {
                                                startActivity(new Intent(this, MainActivity.class));
                                                // finish does not return, so the GCM registration
                                                // and layout steps below still run for this
                                                // activity.
                                                finish();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Make sure we're registered with Gcm.
            GcmReceiver.startRegistration(this);

            // Clears the padding of the content view's parent when both exist; contentView comes
            // from the base class.
            View v = contentView;
            if (v != null) {
                v = (View) v.getParent();
                if (v != null) {
                    v.setPadding(0, 0, 0, 0);
                }
            }

            // reset frame width
            if (isTablet(this)) {
                // On tablets the BodyFrame width is set to getDialogSize; screens without that
                // view are left as they are.
                View frame = (View) findViewById(R.id.BodyFrame);
                if (frame != null) {
                    ViewGroup.LayoutParams params = frame.getLayoutParams();
                    params.width = getDialogSize(this);
                    frame.setLayoutParams(params);
                }
            }

            // Refreshed on each resume so a changed overall status shows when returning to the
            // screen.
            applyBackground();
        }

        // Update title with license type.
        updateTitle();
    }

    // ----------------------------------------------------------------------------------------------
    protected void applyBackground() {
        // Red and Yellow get their own drawables and any other status gets green; the resource is
        // set only when it differs from the cached id, so repeated resumes with the same status do
        // no work.
        View v = (View) findViewById(R.id.AppLayout);
        if (v != null) {
            int backgroundResId;

            switch (ColorTheme.getOverallStatus(this)) {
                case Red:
                    backgroundResId = R.drawable.appbackground_red;
                    break;

                case Yellow:
                    backgroundResId = R.drawable.appbackground_yellow;
                    break;

                default:
                    backgroundResId = R.drawable.appbackground_green;
                    break;
            }
            if (this.backgroundResId != backgroundResId) {
                this.backgroundResId = backgroundResId;
                v.setBackgroundResource(backgroundResId);
            }
        }
    }

    // ----------------------------------------------------------------------------------------------
    protected void updateTitle() {
        // Update title with license type.
        if (getTitle().equals(getString(R.string.app_name)) || getTitle().equals(getString(R.string.app_icon_title))
                || getTitle().equals(getString(R.string.activity_title_trial))
                || getTitle().equals(getString(R.string.activity_title_premium))
                || getTitle().equals(getString(R.string.activity_title_complete))) {
            // Reached only when the current title is one of the five default titles, so a title a
            // screen set for itself is left alone.
            LicenseType licenseType = LicenseManager.getLicenseType(this);
            if (licenseType == LicenseType.Trial) {
                setTitle(R.string.activity_title_trial);
            } else if (licenseType == LicenseType.Complete) {
                setTitle(R.string.activity_title_complete);
            } else if (licenseType == LicenseType.Paid) {
                setTitle(R.string.activity_title_premium);
            } else {
                // Any other license type, including null, gets app_name, except
                // AccountCreationActivity, which takes its title from a build option.
                if (getClass() == AccountCreationActivity.class) {
                    // Look up the title resource named by the build option.
                    try {
                        // The build option names a static int field of R.string; a missing
                        // option, a missing field or a non-int field falls back to app_name.
                        String buildOptionKey = BuildOptions.getString(this,
                                "accountCreationActivityTitle");
                        Field resourceField = R.string.class
                                .getDeclaredField(buildOptionKey);
                        // getInt ignores its argument for a static field.
                        setTitle(resourceField.getInt(R.string.class));
                    } catch (Exception e) {
                        setTitle(R.string.app_name);
                    }
                } else {
                    setTitle(R.string.app_name);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------------
    @Override
    protected boolean requiresLogin() {
        // Exact class checks: only these seven screens report that login is required.
        Class activity = getClass();
        boolean result = (activity == AccountCreationActivity.class)
                || (activity == BlockLogActivity.class)
                || (activity == CallBlockListActivity.class)
                || (activity == NewIgnoreListViewActivity.class)
                || (activity == LDPLogActivity.class)
                || (activity == NewQuarantineListViewActivity.class)
                || (activity == MainActivity.class);
        return result;
    }

    // ----------------------------------------------------------------------------------------------
    protected View.OnClickListener createClickListener(String url) {
        // A new listener is created on each call.
        return new OpenUrlClickListener(this, url);
    }

    // ----------------------------------------------------------------------------------------------
    @Override
    public void onResult(boolean result) {
        // A wrong password shows a toast and reopens the dialog, so it reappears after each failed
        // entry.
        if (result) {
            PasswordManager.setPortalEnabled(this, true);
        } else {
            Toast.makeText(this, this.getString(R.string.password_incorrect), Toast.LENGTH_LONG).show();
            PasswordCheckTask.showPasswordDialog(this, this, this, true, false);
        }
    }

    private void onStarted() {
        // The class name is stored before routing so getConfiguratorOrigin can later resolve the
        // screen that last ran onStarted.
        PrefsStore.setStringPref(this, "PREF_CONFIGURATOR_ORIGIN", getClass().getName());

        SetupStateManager.routeOnLaunch(this);
    }

    protected final Class getConfiguratorOrigin() {
        Class clsOrigin;
        try {
            String definition = PrefsStore.getStringPref(this, "PREF_CONFIGURATOR_ORIGIN", "");
            // When nothing was stored or the stored name does not resolve to a class, MainActivity
            // is returned.
            clsOrigin = Class.forName(definition);
        } catch (Exception e) {
            clsOrigin = MainActivity.class;
        }

        return clsOrigin;
    }


}
