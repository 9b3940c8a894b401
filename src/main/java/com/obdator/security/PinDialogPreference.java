/*
 * Preference that opens a PIN entry dialog driven by a PinSyncCallback. onPrepareDialogBuilder
 * removes the positive button. Each time the dialog is built, it also sets the callback to VERIFY
 * when a PIN already exists and to CREATE otherwise. destroyPinDialog runs the preference's
 * activity-destroy handling, which lets package code close the dialog.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

public class PinDialogPreference extends DialogPreference {
	Context context;
	private PinSyncCallback pinController = new PinSyncCallback(this);

	public PinDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	@Override
	protected View onCreateDialogView() {
		return PinEntryDialog.createView(this.context, this.pinController, 4);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton(null, null);

		this.pinController.setMode(this.pinController.hasPin() ? PinMode.VERIFY
				: PinMode.CREATE);
	}

	final void destroyPinDialog() {
		this.onActivityDestroy();
	}
}
