/*
 * Offers to install two launcher packages that ship as APK assets. A missing launcher is copied
 * from assets to the download directory and handed to the system package installer through a file
 * URI. Any failure is logged and shown in an error dialog. The cancel button closes the activity.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.obdator.security.complete.R;

import java.io.FileOutputStream;
import java.io.InputStream;

public class LaunchersActivity extends SecureActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.launchers);
		findViewById(R.id.installButton).setOnClickListener(new RetryOrFinishListener(this));
		findViewById(R.id.cancelButton).setOnClickListener(new CloseActivityListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		this.onStarted();
	}

	private void onStarted() {
	}

	// Installs any missing launcher; true only if both are available
	final boolean isLauncherInstalled() {
		// Both launchers are always checked, and a failed sync install does not stop the web one
		// from being tried. True means each launcher is installed or was handed to the installer,
		// not that installation finished.
		boolean result = isSyncLauncherInstalled(this)
				|| installFromAssets("WebrootSecurityLauncherSync");

		if (!isWebLauncherInstalled(this) && !installFromAssets("WebrootSecurityLauncherWeb"))
			result = false;
		
		return result;
	}
	
	private boolean installFromAssets(String filename) {
		boolean result = true;

		String assetName = filename + ".apk";
		// The path is plain concatenation, so the download directory string must end with a
		// separator.
		String destination = LicenseManager.getDownloadDirectory() + filename + ".apk";
		
		try {
			InputStream input = getAssets().open(assetName);
			// The nested finally blocks close the output and then the input, even when the copy
			// throws.
			try {
				FileOutputStream output = new FileOutputStream(destination);
				try {
					byte[] buffer = new byte[4096];

					int read = 0;
					// read returns -1 at the end of the asset, which ends the loop; each write is
					// at most 4096 bytes.
					while ((read = input.read(buffer)) > 0)
						output.write(buffer, 0, read);
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}

			launchInstaller(destination);
		} catch (Exception e) {
			// A failed open, copy or installer launch shows the file name and error message, and
			// returns false.
			showError(getString(R.string.webroot_extras_launcher_error, filename, e.getLocalizedMessage()));
			result = false;
		}
		
		return result;
	}
	
	private void launchInstaller(String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void showError(String message) {
		Logger.error("WebrootSecurity", message);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.error);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, null);
		dialog.show();
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		boolean result = false;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which leaves
			// result false.
			if (context.getPackageManager().getPackageInfo(packageName, 0) != null)
				result = true;
		} catch (PackageManager.NameNotFoundException e) {}
		return result;
	}
	
	private static boolean isSyncLauncherInstalled(Context context) {
		return isPackageInstalled(context, "com.obdator.security.launchers.sync");
	}

	private static boolean isWebLauncherInstalled(Context context) {
		return isPackageInstalled(context, "com.obdator.security.launchers.web");
	}
}
