/*
 * Moves account creation on to the next panel and, when the source field is not blank, copies its
 * text into both target fields.
 */
package com.obdator.security;

import android.view.View;

class AccountCreationCopyListener implements View.OnClickListener {

	final AccountCreationActivity activity;
	AccountCreationCopyListener(AccountCreationActivity aActivity)
	{
		activity = aActivity;
	}

	@Override
	public void onClick(View v) {
		activity.currentPanel.setVisibility(View.GONE);
		activity.nextPanel.setVisibility(View.VISIBLE);
		// Trimming is only for the blank check, so the untrimmed text is what gets copied.
		if (!activity.sourceField.getText().toString().trim().equals("")){
			activity.targetField.setText(activity.sourceField.getText());
			activity.secondTargetField.setText(activity.sourceField.getText());
		}
	}

}
