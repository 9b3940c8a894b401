/*
 * Builds the list rows for ignored files: a file icon coloured by the file's definition category,
 * the file name in 12dip text, and no second label. getView reuses a recycled row when it is a
 * plain LinearLayout. Otherwise it inflates the constructor's layout into a new one, then fills
 * the child views by id. The arrow button is tagged with the row's holder so its handler can
 * identify the entry.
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

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.security.complete.R;

import java.util.List;

public class FileThreatArrayAdapter extends ArrayAdapter {
    private int layoutResId = -1;
    private Context context;

    public FileThreatArrayAdapter(Context context, int id, List list) {
        super(context, id, list);
        layoutResId = id;
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        IgnoredFileItemHolder item = (IgnoredFileItemHolder)this.getItem(pos);
        DefinitionCategoryEnum category = DefinitionCategoryEnum.Unclassified;
        LinearLayout view = null;

        // Only an exact LinearLayout is reused, because every new row is built as that class; any
        // other view is replaced.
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
        // The size is set on each bind rather than only at inflation, so a reused row always shows
        // 12dip text.
        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        TextView bottomLabel = (TextView)view.findViewById(R.id.threatBottomLabel);
        Button arrowButton = (Button)view.findViewById(R.id.threatArrowButton);

        // A null metadata leaves the category Unclassified, which falls through to the red file
        // icon.
        DefinitionMetadata metadata = item.getItem().refreshMetadata(context);

        if(metadata != null){
            category = metadata.getCategory();
        }

        if (category == DefinitionCategoryEnum.PUA || category == DefinitionCategoryEnum.PUAAdSDK) {
            rowImage.setImageResource(R.drawable.statusyellow_file);
        } else {
            rowImage.setImageResource(R.drawable.statusred_file);
        }

        topLabel.setText(item.getItem().getFileName());
        // The bottom label is hidden on every bind; nothing in this adapter makes it visible
        // again.
        bottomLabel.setVisibility(View.GONE);
        arrowButton.setTag(item);

        return view;
    }
}
