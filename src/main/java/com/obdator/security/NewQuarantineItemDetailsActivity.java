/*
 * Shows one quarantined threat and lets the user restore or delete it. A caller stores the record
 * with setPendingItem before starting the screen; onCreate fills the category, metadata, subtitle
 * and icon from it and, when the launch intent carries a "restore" extra, starts the restore at
 * once. startRestore hands the record to QuarantineManager with this activity as the
 * RestoreListener; onItemRestoring launches the package installer and blocks its thread on the
 * static installLock until onActivityResult for request 1 sets installReturned and notifies.
 * onFinished posts either the refresh runnable or the restore-failed runnable to the handler.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineManager;
import com.obdator.engine.QuarantineRecord;
import com.obdator.engine.RestoreListener;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.complete.R;

import java.util.ArrayList;

/**
 * Details screen for a quarantined item, with restore and delete actions.
 */
public class NewQuarantineItemDetailsActivity extends ThreatItemDetailsActivity implements RestoreListener {

    /**
     * Static hand-off slot written by setPendingItem and shared by onCreate, startRestore and
     * onFinished; onCreate skips the view setup and the automatic restore while it is null.
     */
    static QuarantineRecord pendingItem = null;

	boolean restoreInProgress = false;

	/**
	 * Monitor and flag shared between the thread running onItemRestoring and the UI thread
	 * delivering onActivityResult; the flag is read and written only while holding the lock.
	 */
	static final Object installLock = new Object();
	static boolean installReturned = false;
	Object resumeLock = new Object();

	Exception lastError;

	/**
	 * Created once per activity and posted from onFinished on success; promptRunnable is the
	 * failure counterpart.
	 */
	private Runnable refreshRunnable = new QuarantineRestoreFinishRunnable(this);

	private Runnable promptRunnable = new RestoreFailedDialogRunnable(this);

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        topButton.setOnClickListener(new QuarantineRestoreClickListener(this));
        bottomButton.setOnClickListener(new QuarantineDeleteClickListener(this));
        topButton.setText(getText(R.string.quarantine_restore_item));
        bottomButton.setText(getText(R.string.quarantine_delete_item));

        if (pendingItem != null) {
            TextView category = (TextView) findViewById(R.id.threatDetailCategory);
            category.setVisibility(View.VISIBLE);
            try {
            // Null metadata makes this chain throw; the handler repeats the lookup and falls back
            // to Unclassified when the metadata or its category is null.
            category.setText(ThreatItemDetailsActivity.getCategoryName(this,
                    pendingItem.getDefinitionMetadata(this).getCategory()));
            } catch (NullPointerException e) {
                    DefinitionMetadata metadata = pendingItem.getDefinitionMetadata(this);
                    DefinitionCategoryEnum dce = null;
                    if (metadata != null)
                        dce = metadata.getCategory();
                    category.setText(ThreatItemDetailsActivity.getCategoryName(this,
                            dce == null ? DefinitionCategoryEnum.Unclassified :dce));
            }
            bindMetadata(this, pendingItem.getDefinitionMetadata(this));

            // File records show their original path; every other type shows the display name and
            // the package name on two lines.
            if (pendingItem.getType() == MalwareFoundType.File) {
                subtitleView.setText(pendingItem.getOriginalPath());
            } else {
                subtitleView.setText(pendingItem.getPackageDisplayName() + "\n" + pendingItem.getPackageName());
            }

            if (pendingItem.getIcon() != null) {
                iconView.setImageDrawable(pendingItem.getIcon());
            } else {
                iconView.setImageResource(R.drawable.file);
            }
        }

        setupBreadCrumbs();

        Intent startIntent = getIntent();
        boolean doRestore = startIntent.hasExtra("restore");

        // Only the presence of the "restore" extra counts, not its value. An app restore also
        // needs unknown sources enabled; when it is not, checkUnknownSourcesEnabled shows a
        // dialog, and a later restart is left to the request 2 path in onActivityResult.
        if (doRestore == true && pendingItem != null) {
            // apps can only be restored when installing from unknown sources is allowed
            boolean restoringApp = (pendingItem.getType() == MalwareFoundType.InstalledApp);
            if (!restoringApp || checkUnknownSourcesEnabled()) {
                startRestore();
            }
        }

    }

	private void setupBreadCrumbs() {
		BreadCrumbs crumbs = (BreadCrumbs) findViewById(R.id.threatDetailTopBand);
		crumbs.setCrumb(R.string.item_details_title, R.drawable.ic_menu_back, createFinishListener());
	}

	/**
	 * Disabling the button first keeps further taps from starting a second restore of the same
	 * record.
	 */
	final void startRestore() {
		Flurry.onEvent("Antivirus: User Initiated Restore");

		// disable the restore button
		topButton.setEnabled(false);

		// The manager takes a list, so the single pending record is wrapped in a one-element
		// queue.
		ArrayList<QuarantineRecord> queue = new ArrayList<QuarantineRecord>();
		queue.add(pendingItem);
		QuarantineManager.startRestore(this, this, queue);
	}

    public static synchronized void setPendingItem(QuarantineRecord pendingItem) {
        NewQuarantineItemDetailsActivity.pendingItem = pendingItem;
    }

    /*** Events received ***********************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the installer started from onItemRestoring; setting the flag before notify
        // lets the waiting loop exit instead of waiting again.
        if (requestCode == 1) {
            // Wake the restore thread waiting for the package installer

            synchronized (installLock) {
                installReturned = true;
                installLock.notify();
            }
        } else if (requestCode == 2) {

            // Upon returning from the settings dialog, check again to see if
            // security setting is now in place
            if (checkUnknownSourcesEnabled() == true) {
                Logger.debug("WebrootSecurity", "Unknown Sources now enabled");
                startRestore();
            } else {
                Logger.debug("WebrootSecurity", "Unknown Sources NOT enabled");
            }

        } else if (requestCode == 3) {
            finish();
        }
    }

    /*** Methods I invoke **********************************************/

    /**
     *
     * @return true if installation from non market allowed
     */
    final boolean checkUnknownSourcesEnabled() {
        // Returns true when the INSTALL_NON_MARKET_APPS secure setting is nonzero or missing. A
        // value of 0 returns false after showing a dialog: when the network operator name matches
        // the checked literal (ignoring case), the dialog offers only a cancel button handled by
        // FinishOnClickListener; otherwise it offers Settings and Cancel. The dialog is only
        // shown, not awaited, so the caller sees false right away.
        boolean rVal;
        try {
            int secSetting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
            if (secSetting == 0) {
                rVal = false;

                // Check if Device is AT&T
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (manager.getNetworkOperatorName().equalsIgnoreCase("AT&T")) {
                    Logger.debug("WebrootSecurity", "Installing from Unknown Sources not enabled on AT&T device");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.restoring_att_disallows_nonmarket_app_install_title);
                    builder.setMessage(R.string.restoring_att_disallows_nonmarket_app_install_message);
                    builder.setNegativeButton(R.string.cancel, new FinishOnClickListener(this));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Logger.debug("WebrootSecurity",
                            "Installing from Unknown Sources not enabled.  User being prompted to enable setting.");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.restoring_nonmarket_app_installation_disabled_title);
                    builder.setMessage(R.string.restoring_nonmarket_app_installation_disabled_message);
                    builder.setPositiveButton(R.string.settings, new OpenAppSettingsListener(this));
                    builder.setNegativeButton(R.string.cancel, new CancelRestoreListener(this));

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            } else {
                rVal = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting is treated as enabled, so the restore goes ahead.
            rVal = true;
        }

        return rVal;
    }

	/** Restore done, prompt user to reset Unknown Sources to original state */
	final void promptUnknownSourcesReset() {
		Logger.debug("WebrootSecurity", "Restore successful, user prompted to reset Unknown Sources settings");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restoring_success_title);
		builder.setMessage(R.string.restoring_success_message);
		builder.setPositiveButton(R.string.settings, new OpenAppSettingsRequest3Listener(this));
		builder.setNegativeButton(R.string.not_now, new DeclineUnknownSourcesListener(this));

		try {
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Logger.error("WebrootSecurity",
					"promptToLockDownUnknownSourcesSetting failed, AlertDialog exception due to user navigating away from activity", e);
		}

	}

    /*** Bot methods ***************************************************/

    @Override
    public void onStarted() {
        // nothing
    }

    @Override
	public void onProgress(MalwareFoundType type, String key, int prog) {
	}

	@Override
	public void onFinished(int errCode) {

		// 0 means success, and only then is the restored item logged, using Unclassified when
		// there is no metadata, and the refresh posted. Otherwise the restore-failed dialog shows.
		if (errCode == 0) {

			if (pendingItem.getDefinitionMetadata(this) != null) {
				ActivityReporter.logIgnoredThreat(this, pendingItem, pendingItem.getDefinitionMetadata(this).getCategory());
			} else {
				ActivityReporter.logIgnoredThreat(this, pendingItem, DefinitionCategoryEnum.Unclassified);
			}

			// handle restore in progress
			getHandler().post(refreshRunnable);
		} else {
			// Only a fixed message is kept for the failure prompt; the errCode value itself is not
			// stored.
			lastError = new Exception(getString(R.string.restoring_failed_reason));
			getHandler().post(promptRunnable);
		}
	}

	/**
	 * Builds an ACTION_VIEW intent for the APK at mPath with the package-archive MIME type and
	 * starts it as request 1. installReturned is reset under the lock before the launch, so a flag
	 * left true by an earlier install cannot make this call return early.
	 */
	@Override
	public void onItemRestoring(String mPath, QuarantineRecord pendingItem) {

		// request to install the package now
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + mPath), "application/vnd.android.package-archive");
		synchronized (installLock) {
			installReturned = false;
		}
		startActivityForResult(intent, 1);

		try {
			// this is on the restore thread. block until the installer
			// returns and onActivityResult notifies the lock.

			synchronized (installLock) {
				// The loop re-checks the flag after each wake-up, which covers spurious wake-ups;
				// an interrupt ends the wait, and the method returns even though the installer has
				// not come back.
				while (!installReturned) {
					installLock.wait();
				}
			}

		} catch (InterruptedException e) {
			// nothing
		}
	}

}
