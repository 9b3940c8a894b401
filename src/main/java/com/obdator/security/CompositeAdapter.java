package com.obdator.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each section under a header row that shows its title.
 * Every section takes its header position followed by its own rows, so with sections "Apps" (two
 * rows) and "Files" (one row) position 0 is "Apps", 1 and 2 are apps, 3 is "Files" and 4 is a file.
 * getItem returns the title at a header position; headers cannot be selected.
 */
public class CompositeAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    private final Context context;
    private final List<String> titles = new ArrayList<String>();
    private final List<Adapter> sections = new ArrayList<Adapter>();

    public CompositeAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter section = sections.get(i);
            if (position == 0) {
                return titles.get(i);
            }
            if (position <= section.getCount()) {
                return section.getItem(position - 1);
            }
            position -= section.getCount() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Adapter section : sections) {
            count += section.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;
        for (Adapter section : sections) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position <= section.getCount()) {
                return typeOffset + section.getItemViewType(position - 1);
            }
            position -= section.getCount() + 1;
            typeOffset += section.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter section = sections.get(i);
            if (position == 0) {
                TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                header.setText(titles.get(i));
                return header;
            }
            if (position <= section.getCount()) {
                return section.getView(position - 1, convertView, parent);
            }
            position -= section.getCount() + 1;
        }
        return null;
    }
}
