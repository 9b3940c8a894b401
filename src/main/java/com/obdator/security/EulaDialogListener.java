/*
 * Shows a cancelable dialog with a title from a string resource. Its body is the eula layout,
 * whose text view is set to the message resource, and its OK button only closes it.
 */
package com.obdator.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obdator.security.complete.R;

class EulaDialogListener implements View.OnClickListener {

	final BaseActivity activity;
	
	private int titleRes = 0;
	private int messageRes = 0;
	private Activity dialogActivity = null;
	
	public EulaDialogListener(BaseActivity activity, Activity actToBlock, int titleRes, int messageRes) {
		this.activity = activity;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.dialogActivity = actToBlock;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is built on dialogActivity, the activity to block, not on the stored
		// BaseActivity, so it appears over that activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);

		builder.setTitle(titleRes);

		builder.setCancelable(true);

		builder.setPositiveButton(R.string.ok, new EulaDismissListener(this));

		View view = dialogActivity.getLayoutInflater().inflate(R.layout.eula, null);
		TextView tv = (TextView) view.findViewById(R.id.eulaText);
		tv.setText(messageRes);
		builder.setView(view);

		AlertDialog d = builder.create();
		d.show();
	}
}
