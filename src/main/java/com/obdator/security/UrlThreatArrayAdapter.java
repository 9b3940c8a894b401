/*
 * Builds the list rows for ignored URLs: a fixed file icon, the URL as 14dip text and a hidden
 * second label. getView reuses a recycled row only when it is a plain LinearLayout. Otherwise it
 * inflates the constructor's layout into a new one, then fills the child views by id and tags the
 * arrow button with the row's holder.
 */
package com.obdator.security;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.util.List;

public class UrlThreatArrayAdapter extends ArrayAdapter {
    private int layoutResId = -1;

    public UrlThreatArrayAdapter(Context context, int id, List list) {
        super(context, id, list);
        layoutResId = id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        QueueItemHolder item = (QueueItemHolder)this.getItem(pos);
        LinearLayout view = null;

        // This is an exact-class check: only the LinearLayout type that new rows are built as is
        // reused.
        if (convertView != null && convertView.getClass() == LinearLayout.class) {
            view = (LinearLayout)convertView;
        }
        else {
            view = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResId, view, true);
        }

        ImageView rowImage = (ImageView)view.findViewById(R.id.threatRowImage);
        TextView topLabel = (TextView)view.findViewById(R.id.threatTopLabel);
        // The size is set on every bind, so a reused row always gets 14dip text.
        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        TextView bottomLabel = (TextView)view.findViewById(R.id.threatBottomLabel);
        Button arrowButton = (Button)view.findViewById(R.id.threatArrowButton);

        rowImage.setImageResource(R.drawable.file);
        rowImage.setVisibility(View.VISIBLE);

        topLabel.setText(item.getItem().getUrl());
        // The second label is hidden on every bind, since a URL row has only one line of text.
        bottomLabel.setVisibility(View.GONE);
        // The tag lets the button's handler find the QueueItemHolder this row shows.
        arrowButton.setTag(item);

        return view;
    }
}
