/*
 * Intent aimed at the class held in MonitorEventDispatcher.monitorClass and tagged with its
 * ProtectionEventType under "monitorEventType". isEngineAvailable is checked before one is built,
 * because it loads that class lazily from the "hcEHClassName" preference.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.Intent;

import com.obdator.engine.common.PreferenceStore;

class MonitorEventIntent extends Intent
{
	public MonitorEventIntent(Context context, ProtectionEventType eventType)
	{
		super(context, MonitorEventDispatcher.monitorClass);
		
		// Identify the intent by its event type
		putExtra("monitorEventType", eventType);
	}
	
	public static boolean isEngineAvailable(Context context)
	{
		boolean available = false;
		
		// When the persistent notification setting is off, returns false without trying to load
		// the class.
		if (ProtectionServiceManager.isPersistentNotificationEnabled(context))
		{
			// The loaded class is cached in the shared static field; a failed lookup leaves it
			// null, so the next call tries again.
			if (MonitorEventDispatcher.monitorClass == null)
			{
				try
				{
					String className = PreferenceStore.getString(context, "hcEHClassName");
					// An empty name means no target is configured, so Class.forName is skipped.
					if (className.length() > 0)
					{
						MonitorEventDispatcher.monitorClass = Class.forName(className);
					}
				}
				catch (ClassNotFoundException e)
				{
					// ignore
				}
			}

			if (MonitorEventDispatcher.monitorClass != null)
			{
				available = true;
			}
		}
		
		return available;
	}
	
	public static void attachEventType(Context context, ProtectionEventType eventType, Intent intent)
	{
		intent.setClass(context, MonitorEventDispatcher.monitorClass);
		intent.putExtra("monitorEventType", eventType);
	}
}
