/*
 * Implements MonitorCallbacks by passing each callback to a static helper: new-package checks to
 * the execution setting, package starts to an execution shield scan, busy checks to a stored
 * preference, and foreground events to LockdownMonitor's listeners.
 */
package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.common.PreferenceStore;
import com.obdator.engine.monitor.MonitorCallbacks;

/**
 * Adapter that forwards monitor callbacks to the engine components.
 */
class EngineCallbackAdapter implements MonitorCallbacks
{
    final ProtectionEngine engine;

    EngineCallbackAdapter(ProtectionEngine engine)
    {
        this.engine = engine;
    }

	@Override
	public boolean hasNewPackages(Context context)
	{
		return ProtectionIntentService.isExecutionEnabled(context);
	}

	@Override
	public void onPackageStarted(Context context, String packageName)
	{
		ScanLauncher.executionShieldScan(context, packageName);
	}

	@Override
	public boolean isPhoneBusy(Context context)
	{
		return PreferenceStore.getBoolean(context, "ild");
	}

    @Override
    public void onNonExcludedForeground()
    {
        // Callable here because notifyListeners is protected and this class shares its package.
        LockdownMonitor.notifyListeners();
    }
}
