/*
 * Runs EULA re-acceptance for the remediation screen. loadLog shows a please-wait dialog.
 * doInBackground fetches the EULA code and clears the eula.reaccepted preference when the code is
 * 0 or -1. onPostExecute dismisses the dialog and, if the activity is still open, refreshes
 * notifications and the screen.
 */
package com.obdator.security;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obdator.security.complete.R;

class EulaReacceptTask
		extends BackgroundTask
{
	ProgressDialog progressDialog = null;
	Activity context;
	final NewRemediationActivity activity;

	public EulaReacceptTask(final NewRemediationActivity aActivity, Activity curContext)
	{
		activity = aActivity;
		context = curContext;
	}

	@Override
	protected void loadLog()
	{
		 progressDialog = ProgressDialog.show(context, "", activity.getResources().getString(R.string.please_wait), true);
	}

	/**
	 * Returns false only when fetchEulaCode throws. Codes 0 and -1 still return true after the
	 * preference is reset.
	 */
	protected Boolean reacceptEula(Void... v)
	{
		Boolean reaccepted=true;

		try
		{
			int eulaResult = LicenseManager.fetchEulaCode(context, 1);
		    if (eulaResult==0 || eulaResult==-1) {
		    	PrefsStore.setBooleanPref(context, "eula.reaccepted", false);
		    }
		}
		catch (Exception ex)
		{
			reaccepted = false;
		}

		return reaccepted;
	}
	
	@Override
	protected Object doInBackground(Object[] arg0)
	{
		return reacceptEula((Void[])arg0);
	}

	@Override
	protected void onPostExecute(Object bobj)
	{
		Boolean reaccepted = (Boolean)bobj;

		try
		{
			if (progressDialog!=null)
				progressDialog.dismiss();
		}
		catch (Exception ex)
		{
			Logger.error("ExampleApp", "Exception dismissing a progress dialog: " + ex.getClass().getName());
		}

		// Skips the refresh when the activity is finishing or the fetch threw, so onStarted is
		// never called here on a closing screen.
		if (!activity.isFinishing() && reaccepted)
		{
			NotificationHelper.refreshNotifications(context);
			activity.onStarted();
		}

	}
}
