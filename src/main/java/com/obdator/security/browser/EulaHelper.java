/*
 * Tracks and presents EULA consent. Acceptance is stored as a boolean preference, while refusal
 * finishes the activity and stamps an in-memory time. getEulaStatus combines both signals.
 * createEulaDialog builds a cancelable dialog whose accept, refuse and cancel listeners call back
 * into acceptEula and refuseEula. Its text comes from a locale-specific asset.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

class EulaHelper {

	/**
	 * Milliseconds of the last refusal in this process; 0 means no refusal yet, and the value
	 * resets when the process restarts.
	 */
	static long lastRefusalTime = 0;

	static boolean isEulaAccepted(Context context) {
		return PreferenceStore.getBooleanOr(context, "PREF_EULA_ACCEPTED", false);
	}

	/**
	 * Refusal is checked first, so a refusal within the last second outranks a stored acceptance.
	 */
	public static EulaStatus getEulaStatus(Activity activity) {
		if (wasRefusedRecently()) {
			return EulaStatus.Refused;
		} else if (isEulaAccepted(activity)) {
			return EulaStatus.Accepted;
		}
		return EulaStatus.Unknown;
	}

	public static Dialog createEulaDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(BrowserStrings.eula_title);
		builder.setCancelable(true);
		builder.setPositiveButton(BrowserStrings.eula_accept, new EulaAcceptListener(activity));
		builder.setNegativeButton(BrowserStrings.eula_refuse, new EulaRefuseListener(activity));
		builder.setOnCancelListener(new EulaCancelListener(activity));
		// The text is read before the dialog exists; if reading fails the dialog still shows, with
		// empty text.
		View eulaView = activity.getLayoutInflater().inflate(LayoutIds.dialog_eula, null);
		TextView eulaTextView = (TextView) eulaView.findViewById(ViewIds.eulaText);
		eulaTextView.setText(readEulaText(activity));
		builder.setView(eulaView);
		return builder.create();
	}

	static void acceptEula(Context context) {
		PreferenceStore.putBoolean(context, "PREF_EULA_ACCEPTED", true);
		// The acceptance flag is written before the license check, so the check already sees the
		// EULA as accepted.
		ActivitySecureWebMain.checkLicenseIfNeeded(context);
	}

	static void refuseEula(Activity activity) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		// The time is stamped after finish, so getEulaStatus reports Refused for about one second
		// afterwards.
		lastRefusalTime = new Date().getTime();
	}

	static boolean wasRefusedRecently() {
		// Example: refused at 5000 ms; at 5800 the test is 5000 > 4800, true; at 6000 it is 5000 >
		// 5000, false.
		return lastRefusalTime > (new Date().getTime() - 1000);
	}

	/**
	 * Reads the EULA asset matching the default locale.
	 *
	 * @return
	 *			the EULA text, or an empty string if it cannot be read
	 */
	private static CharSequence readEulaText(Activity activity) {
		BufferedReader inputStream = null;

		final String DEFAULT_EULA_FILENAME = "EULA";
		try {

			String eulaFile = DEFAULT_EULA_FILENAME;
			// Language prefixes are matched on the lowercased locale string: "ja_JP" gives
			// "EULA-JA_JP" and "fr_CA" gives "EULA-FR". Chinese needs an exact "zh_cn" or "zh_tw"
			// (ignoring case), so "zh_HK" or "en_US" keep the plain "EULA".
			String languageAndLocale = Locale.getDefault().toString();
			if (languageAndLocale.toLowerCase().startsWith("ja"))
				eulaFile += "-JA_JP";
			else if (languageAndLocale.toLowerCase().startsWith("es"))
				eulaFile += "-ES";
			else if (languageAndLocale.toLowerCase().startsWith("pt"))
				eulaFile += "-PT";
			else if (languageAndLocale.toLowerCase().startsWith("fr"))
				eulaFile += "-FR";
			else if (languageAndLocale.toLowerCase().startsWith("de"))
				eulaFile += "-DE";
			else if (languageAndLocale.toLowerCase().startsWith("it"))
				eulaFile += "-IT";
			else if (languageAndLocale.toLowerCase().startsWith("ko"))
				eulaFile += "-KO";
			else if (languageAndLocale.toLowerCase().startsWith("nl"))
				eulaFile += "-NL";
			else if (languageAndLocale.toLowerCase().startsWith("ru"))
				eulaFile += "-RU";
			else if (languageAndLocale.toLowerCase().startsWith("tr"))
				eulaFile += "-TR";
			else if (languageAndLocale.equalsIgnoreCase("zh_cn"))
				eulaFile += "-ZH_CN";
			else if (languageAndLocale.equalsIgnoreCase("zh_tw"))
				eulaFile += "-ZH_TW";

			// Reads with an 8192-character buffer.
			inputStream = new BufferedReader(new InputStreamReader(activity.getAssets().open(eulaFile)), 8192);
			StringBuilder buf = new StringBuilder();
			String str;
			while ((str = inputStream.readLine()) != null) {
				// readLine strips line endings, so each line is rejoined with '\n' and the text
				// ends with a newline.
				buf.append(str).append('\n');
			}
			return buf;
		} catch (IOException e) {
			// Any IOException, including a missing asset, yields empty text instead of an error.
			return "";
		} finally {
			// inputStream is still null here if opening the asset failed; closeQuietly allows for
			// that.
			closeQuietly(inputStream);
		}
	}

	/**
	 * Closes the stream and ignores a null argument and any IOException from close.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
