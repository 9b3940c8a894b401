/*
 * Feeds the expandable sync list from a SyncGroupBuilder, which owns the group data. Each
 * notifyDataSetChanged rebuilds the groups before the list redraws. Row views are inflated once
 * and reused through convertView, then filled with the title or name and icon from the builder.
 * getChildItem and the group-kind checks let the activity find out what a tapped position refers
 * to.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

class SyncListAdapter extends BaseExpandableListAdapter {
    final SyncActivity activity;
    private SyncGroupBuilder groupBuilder;

    SyncListAdapter(SyncActivity activity) {
        this.activity = activity;
        // Built after activity is set: the builder asks the activity for the device label.
        groupBuilder = new SyncGroupBuilder(this);
    }

    @Override
    public void notifyDataSetChanged() {
        // The rebuild must come first so the list reads the new groups when it redraws.
        groupBuilder.rebuild();

        super.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChild and getGroup return null; actual entries are reached through getChildItem.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so an id can point at a different
        // entry after a rebuild shifts groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. A recycled view skips this step and is fully refilled
            // below, so no stale text or icon remains.
            v = inflater.inflate(R.layout.sync_activity_child_row, null);
        }

        String name = groupBuilder.getChildName(groupPosition, childPosition);

        TextView tvName = (TextView) v.findViewById(R.id.tvChildName);
        tvName.setText(name);

        ImageView iv = (ImageView) v.findViewById(R.id.ivChildIcon);
        int imageId = groupBuilder.getChildIcon(groupPosition, childPosition);
        // A non-positive id clears the image so a recycled row does not keep its previous icon.
        if(imageId > 0) {
            iv.setImageResource(imageId);
        } else {
            iv.setImageDrawable(null);
        }

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupBuilder.getChildCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupBuilder.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.sync_activity_group_row, null);
        }

        String title = groupBuilder.getGroupTitle(groupPosition);

        TextView tvGroupName = (TextView) v.findViewById(R.id.tvGroupName);
        tvGroupName.setText(title);

        ImageView iv = (ImageView) v.findViewById(R.id.ivGroupIcon);
        int imageID = groupBuilder.getGroupIcon(groupPosition);
        // Group icons can be non-positive. The builder's first local group uses -1 and a missing
        // group gives 0; both clear the image.
        if(imageID > 0) {
            iv.setImageResource(imageID);
        } else {
            iv.setImageDrawable(null);
        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, including local storage roots.
        return true;
    }

    public SyncItem getChildItem(int groupPosition, int childPosition) {
        return groupBuilder.getChild(groupPosition, childPosition);
    }

    public boolean isLocalGroup(int groupPosition) {
        return groupBuilder.isLocalGroup(groupPosition);
    }

    public boolean isSyncedGroup(int groupPosition) {
        return groupBuilder.isSyncedGroup(groupPosition);
    }

    public boolean isRemoteGroup(int groupPosition) {
        return groupBuilder.isRemoteGroup(groupPosition);
    }
}
