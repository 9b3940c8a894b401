package com.obdator.security;

import android.content.DialogInterface;

/**
 * Dialog button handler that ignores which button was pressed and starts an EulaReacceptTask,
 * using the remediation activity as both owner and context.
 */
class EulaReacceptDialogListener implements
		DialogInterface.OnClickListener
{
	final NewRemediationActivity activity;
	
	EulaReacceptDialogListener(final NewRemediationActivity aActivity)
	{
		activity = aActivity;
	}
    public void onClick(DialogInterface dialog, int which)
    {
    	EulaReacceptTask task = new EulaReacceptTask(activity, activity);
    	task.execute(new Void[0]);
    }
}
