/*
 * Feeds a list of BatteryUsageEntry objects into an Android list view, one row per entry, showing
 * each entry's label, its percentage of maxValue and a progress bar of the same whole-number
 * percentage. Rows are inflated once and then reused through a BatteryUsageViewHolder kept as the
 * view's tag. Every row reports itself disabled, so the list is display-only.
 */
package com.obdator.security;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.util.ArrayList;

class BatteryUsageAdapter extends BaseAdapter
{
    final PrivacyAuditBatteryActivity activity;
    private ArrayList entries = null;

    private double maxValue = 0;

    public BatteryUsageAdapter(PrivacyAuditBatteryActivity activity, ArrayList entries, double maxValue)
    {
        super();
        this.activity = activity;

        this.entries = entries;
        this.maxValue = maxValue;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list view draws no rows.
        return ((entries == null) ? 0 : entries.size());
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the entry, so callers cannot get a BatteryUsageEntry
        // from here.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows are never clickable or selectable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BatteryUsageViewHolder holder;

        if (convertView == null)
        {

            // Only new rows are inflated; the three child views are looked up once here and kept
            // in the holder for later reuse.
            convertView = activity.getLayoutInflater().inflate(R.layout.privacy_audit_batlist_item, null);

            holder = new BatteryUsageViewHolder(this);
            holder.name = (TextView) convertView.findViewById(R.id.sipper_name);
            holder.percent = (TextView) convertView.findViewById(R.id.sipper_percentOfMax);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.sipper_bar);

            convertView.setTag(holder);
        }
        else
        {
            // Get holder back...much faster than inflate
            holder = (BatteryUsageViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as a bad cast or index, is swallowed, and the row is
        // returned showing whatever it held before.
        try
        {
            holder.name.setText(((BatteryUsageEntry) entries.get(position)).getLabel());
            holder.percent.setText(((BatteryUsageEntry) entries.get(position)).formatPercent(maxValue));
            int width = ((BatteryUsageEntry) entries.get(position)).getPercentOfMax(maxValue);
            // Example: usage 12.7 with max 50 gives (int) 25.4 = 25, so the bar shows 25. Anything
            // under 1 percent truncates to 0 and hides the bar. Both branches set visibility
            // because a reused row may still carry the other state.
            if (width > 0)
            {
                holder.bar.setVisibility(View.VISIBLE);
                holder.bar.setProgress(width);
            }
            else
            {
                holder.bar.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
        }

        return convertView;
    }
}
