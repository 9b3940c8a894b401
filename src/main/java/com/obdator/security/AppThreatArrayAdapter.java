/*
 * Builds the list rows for ignored apps: each row shows the app's icon, a coloured status badge
 * chosen from the app's definition category, the display name and the package name. getView reuses
 * a recycled row when it is a plain LinearLayout. Otherwise it inflates the constructor's layout
 * into a new one, then fills the row's child views by id. The arrow button is tagged with the
 * row's holder, so its click handler can tell which entry was pressed.
 */
package com.obdator.security;

import android.content.Context;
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

public class AppThreatArrayAdapter extends ArrayAdapter {
    /**
     * Layout resource inflated into each new row; set from the constructor's id.
     */
    private int layoutResId = -1;
    private Context context;

    public AppThreatArrayAdapter(Context context, int id, List list) {
        super(context, id, list);
        layoutResId = id;
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        IgnoredAppItemHolder item = (IgnoredAppItemHolder)this.getItem(pos);
        LinearLayout view = null;

        // Only an exact LinearLayout is reused, because that is the class every new row is built
        // as; a subclass or any other view type is replaced by a freshly inflated row.
        if (convertView != null && convertView.getClass() == LinearLayout.class) {
            view = (LinearLayout)convertView;
        }
        else {
            view = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResId, view, true);
        }

        // metadata may be null; the category then stays Unclassified, which takes the red badge
        // below.
        DefinitionMetadata metadata = item.getItem().refreshMetadata(context);

        DefinitionCategoryEnum category = DefinitionCategoryEnum.Unclassified;
        if(metadata != null){
            category = metadata.getCategory();
        }

        ImageView rowImage = (ImageView)view.findViewById(R.id.threatRowImage);
        ImageView rowImageOverlay = (ImageView)view.findViewById(R.id.threatRowImageOverlay);
        TextView topLabel = (TextView)view.findViewById(R.id.threatTopLabel);
        TextView bottomLabel = (TextView)view.findViewById(R.id.threatBottomLabel);
        Button arrowButton = (Button)view.findViewById(R.id.threatArrowButton);

        // getIcon is called a second time when it returns non-null; a null icon falls back to the
        // default app icon.
        if (item.getItem().getIcon(context) != null) {
            rowImage.setImageDrawable(item.getItem().getIcon(context));
        } else {
            rowImage.setImageResource(R.drawable.default_app_icon);
        }
        rowImage.setVisibility(View.VISIBLE);
        rowImageOverlay.setVisibility(View.VISIBLE);

        // PUA and PUAAdSDK get the yellow badge; every other category, Unclassified included, gets
        // the red one.
        if (category == DefinitionCategoryEnum.PUA || category == DefinitionCategoryEnum.PUAAdSDK) {
            rowImageOverlay.setImageResource(R.drawable.statusyellow_sm);
        } else {
            rowImageOverlay.setImageResource(R.drawable.statusred_sm);
        }

        topLabel.setText(item.getItem().getDisplayName());
        bottomLabel.setText(item.getItem().getPackageName());
        // The tag lets the button's handler recover the IgnoredAppItemHolder for this row.
        arrowButton.setTag(item);

        return view;
    }
}
