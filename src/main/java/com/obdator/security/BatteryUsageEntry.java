/*
 * Holds one battery-usage row: a display label resolved from a package name through the activity's
 * static package manager, and a usage number reported as a percentage of a maximum that the caller
 * supplies.
 */
package com.obdator.security;

class BatteryUsageEntry
{
    final PrivacyAuditBatteryActivity activity;

    private String label;
    private double usage;

    final String formatPercent(double max)
    {
        // Example: usage 3 with max 12 gives "25.00%".
        return String.format("%.2f", 100.0 * usage / max) + "%";
    }

    final int getPercentOfMax(double max)
    {
        return (int) (100.0 * (usage) / max);
    }

    final String getLabel()
    {
        return label;
    }

    public BatteryUsageEntry(PrivacyAuditBatteryActivity activity, String packageName, Double percentRaw)
    {
        this.activity = activity;

        try
        {
            this.label = PrivacyAuditBatteryActivity.pm.getApplicationLabel(
                    PrivacyAuditBatteryActivity.pm.getApplicationInfo(packageName, 0)).toString();
        }
        catch (Exception e)
        {

            label = packageName;
        }

        // An empty resolved label also falls back to the package name.
        if (label.length() < 1)
            label = packageName;

        // A null value counts as zero usage.
        usage = (percentRaw == null) ? 0 : percentRaw.doubleValue();
    }
}
