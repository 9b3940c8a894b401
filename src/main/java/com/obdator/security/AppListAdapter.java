/*
 * Supplies rows for the privacy audit list from PrivacyAuditSubitemsActivity's static lists and
 * its static packageManager, and keeps no copy of the data. getCount and getView both branch on
 * batteryMode, so that flag and the matching list must agree whenever the list view asks for rows.
 * Each row's arrow button gets a listener that ends in openAppSettings on the activity.
 */
package com.obdator.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Lists either batteryEntries or packageInfos, selected by the static batteryMode flag.
 */
class AppListAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    final PrivacyAuditSubitemsActivity activity;
    
    public AppListAdapter(PrivacyAuditSubitemsActivity ipguide, Context context)
    {
        super();
        activity = ipguide;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return PrivacyAuditSubitemsActivity.batteryMode? PrivacyAuditSubitemsActivity.batteryEntries.size() : PrivacyAuditSubitemsActivity.packageInfos.size();
    }

    /**
     * Returns the position, not the entry; code that needs the data reads the static lists by
     * index.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        AppViewHolder holder;
        
        // Row views are recycled. A new view is inflated and its children are cached in an
        // AppViewHolder kept as the tag; a reused view gets its holder back from that tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.privacy_audit_applist_item, null);

            holder = new AppViewHolder(this);
            
            holder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.name = (TextView)convertView.findViewById(R.id.app_name);
            holder.description = (TextView)convertView.findViewById(R.id.app_desc);
            holder.arrowButton = (Button) convertView.findViewById(R.id.more_info_arrow);
    
            convertView.setTag(holder);
        }
        else
        {
            holder = (AppViewHolder)convertView.getTag();
        }
        
        // Each branch sets name, description, icon and arrow visibility, so a recycled row shows
        // nothing from its previous entry.
        if (PrivacyAuditSubitemsActivity.batteryMode)
        {
            AppPowerUsage info = (AppPowerUsage)PrivacyAuditSubitemsActivity.batteryEntries.get(position);
            
            holder.name.setText(info.label);
            holder.description.setText(" " + info.getUsageSummary());

            // Without packageInfo there is no package to open, so the arrow is hidden; this keeps
            // AppDetailsClickListener from ever seeing a null packageInfo.
            if (info.packageInfo == null)
            {
                holder.icon.setImageResource(R.drawable.default_app_icon);
                holder.arrowButton.setVisibility(View.GONE);
            }
            else
            {
                // A package with no applicationInfo still gets an arrow but shows the bundled
                // default icon.
                if (info.packageInfo.applicationInfo == null)
                {
                    holder.icon.setImageResource(R.drawable.default_app_icon);
                }
                else
                {
                    holder.icon.setImageDrawable(PrivacyAuditSubitemsActivity.packageManager.getApplicationIcon(info.packageInfo.applicationInfo));
                }
                
                holder.arrowButton.setVisibility(View.VISIBLE);
                // The listener holds the entry object, so it keeps pointing at this entry even if
                // batteryEntries changes later.
                holder.arrowButton.setOnClickListener(new AppDetailsClickListener(this, info));
            }
        }
        else
        {
            holder.icon.setImageDrawable(PrivacyAuditSubitemsActivity.packageManager.getApplicationIcon(((PackageInfo)PrivacyAuditSubitemsActivity.packageInfos.get(position)).applicationInfo));
            holder.name.setText(PrivacyAuditSubitemsActivity.packageManager.getApplicationLabel(((PackageInfo)PrivacyAuditSubitemsActivity.packageInfos.get(position)).applicationInfo));
            holder.description.setText("version " + ((PackageInfo)PrivacyAuditSubitemsActivity.packageInfos.get(position)).versionName);
            
            holder.arrowButton.setVisibility(View.VISIBLE);
            // This listener keeps only the position and reads packageInfos when it is clicked.
            holder.arrowButton.setOnClickListener(new AppArrowClickListener(this, position));
        }

        return convertView;
    }
}
