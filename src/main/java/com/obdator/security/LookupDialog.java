package com.obdator.security;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.obdator.security.complete.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * "Collect and mail logs": gathers the system log (logcat) and the scan log into one file on the
 * external storage behind a cancelable progress dialog, then offers to send it by mail.
 */
class LookupDialog extends BackgroundTask<Void, Void, File> {

	private final Context context;
	private final Activity activity;
	private ProgressDialog progressDialog = null;
	private boolean cancelled = false;

	LookupDialog(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	final void executeTask() {
		execute();
	}

	final void handleCancel() {
		cancelled = true;
		cancelTask();
	}

	@Override
	protected void onPreExecute() {
		try {
			progressDialog = ProgressDialog.show(activity, null, context.getString(R.string.collect_logs_progress), true, true);
			progressDialog.setOnCancelListener(new DialogCancelListener(this));
		} catch (Exception e) {
			progressDialog = null;
		}
	}

	@Override
	protected File doInBackground(Void... params) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/webroot/");
		dir.mkdirs();
		File out = new File(dir, "logs.txt");
		try {
			Writer writer = new FileWriter(out, false);
			try {
				writer.write("Package: " + context.getPackageName() + "\n");
				writer.write("Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + "), "
						+ Build.MANUFACTURER + " " + Build.MODEL + "\n");
				writer.write("\n== logcat\n");
				try {
					Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
					copy(new BufferedReader(new InputStreamReader(process.getInputStream())), writer);
				} catch (IOException e) {
					writer.write("(not available: " + e.getMessage() + ")\n");
				}
				writer.write("\n== scan log\n");
				File scanLog = new File(dir, "scanlog.txt");
				if (scanLog.exists()) {
					copy(new BufferedReader(new FileReader(scanLog)), writer);
				} else {
					writer.write("(none)\n");
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Logger.error("WebrootSecurity", "Could not collect the logs", e);
			return null;
		}
		return out;
	}

	private static void copy(BufferedReader reader, Writer writer) throws IOException {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.write('\n');
			}
		} finally {
			reader.close();
		}
	}

	@Override
	protected void onPostExecute(File logs) {
		super.onPostExecute(logs);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the screen may be gone
			}
			progressDialog = null;
		}
		if (cancelled) {
			return;
		}
		if (logs == null) {
			Toast.makeText(context, R.string.collect_logs_failed, Toast.LENGTH_LONG).show();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.collect_logs_address) });
		send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.collect_logs_subject));
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logs));
		try {
			activity.startActivity(Intent.createChooser(send, context.getString(R.string.collect_logs_send)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.collect_logs_failed, Toast.LENGTH_LONG).show();
		}
	}
}
