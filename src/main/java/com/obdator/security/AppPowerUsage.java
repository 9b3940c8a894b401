/*
 * Holds one package's power usage and formats it as an amount of charge plus its share of a total
 * capacity that all instances share. The constructor resolves a display label through the package
 * manager and falls back to the raw package name.
 */
package com.obdator.security;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class AppPowerUsage
{
	/**
	 * getUsageSummary divides by this, so it must be set to a positive value before that call.
	 */
	static double totalCapacity = 0.0;
	PackageInfo packageInfo;
	private double usage;
	String label;
	
	private static String formatValue(final double val) 
	{
		return String.format("%.2f", val);
	}
	
	private String formatUsage(final double usageVal) 
	{
		// Worked example: a usage of 720 gives a power of 200, which is above 100 and prints
		// "0.20mAh". A usage of 36 gives 10, which prints "10.00uAh".
		final double power = usageVal * 1000.0 / 3600.0;
		
		return power > 100 ? formatValue(power / 1000) + "mAh" : formatValue(power) + "uAh";
	}

	
	final String getUsageSummary() {
		return formatUsage(usage) + " (" + formatValue(usage / totalCapacity * 100) + "%)"; 
	}
	
	public AppPowerUsage(final String pkg, final Double t)
	{
		label = pkg;
		usage = t == null ? 0 : t;
		
		try
		{
			packageInfo = PrivacyAuditSubitemsActivity.packageManager.getPackageInfo(label, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			packageInfo = null;
		}
		
		try
		{
			// When the lookup failed, packageInfo is null, the exception is swallowed, and the
			// package name stays as the label.
			label = PrivacyAuditSubitemsActivity.packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
		}
		catch (final Exception ignore)
		{ 
		}
		
		// An empty application label also falls back to the package name.
		if (label.length() < 1)
			label = pkg;		
	}
}
