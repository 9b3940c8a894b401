/*
 * Posted by PinSyncPreferenceListener. It adds the PIN code preference to the sync screen if it is
 * not already there, which avoids a duplicate. It then opens the preference through onItemClick at
 * its order value, logging any failure.
 */
package com.obdator.security;

class PinSyncPreferenceAdder implements Runnable
{
	final PinSyncPreferenceListener owner;

	PinSyncPreferenceAdder(PinSyncPreferenceListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			if (owner.activity.syncScreen.findPreference("PREF_SYNC_SETTINGS_PCODE") == null)
				owner.activity.syncScreen.addPreference(owner.preference);
			owner.activity.syncScreen.onItemClick(null, null, owner.preference.getOrder(), 0);
		}
		catch (Exception e)
		{
			Logger.error("WebrootSecurity", "Could not open PIN setup", e);
		}
	}
}
