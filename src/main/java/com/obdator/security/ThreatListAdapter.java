/*
 * List adapter that draws each ThreatListItem as a row with an icon, a status badge and one or two
 * labels for the quarantine record it wraps. getView reads the record's type and definition
 * category and picks a label. It then reuses or inflates a row and fills its views one way for
 * installed apps and another way for everything else. The arrow button in each row is tagged with
 * its item, so code given that button can tell which entry it belongs to.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

public class ThreatListAdapter extends android.widget.ArrayAdapter {
    /**
     * Row layout resource inflated into each newly built row.
     */
    private int layoutResId;

    public ThreatListAdapter(android.content.Context context, int layoutResId, java.util.List items)
    {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        return;
    }

    @Override
    public android.view.View getView(int position, android.view.View itemView, android.view.ViewGroup parent)
    {
        com.obdator.security.ThreatListItem item = ((com.obdator.security.ThreatListItem) this.getItem(position));
        com.obdator.engine.DefinitionMetadata metadata = item.getMalwareItem().getDefinitionMetadata(this.getContext());
        // Without metadata the category stays Unclassified, which is neither PUA nor PUAAdSDK and
        // so is drawn red below.
        com.obdator.engine.DefinitionCategoryEnum category = com.obdator.engine.DefinitionCategoryEnum.Unclassified;
        if (metadata != null) {
            category = metadata.getCategory();
        }
        String label;
        // Files are labelled by their original path, and every other type by its package name.
        if (item.getMalwareItem().getType() == com.obdator.engine.MalwareFoundType.File) {
            label = item.getMalwareItem().getOriginalPath();
        } else {
            label = item.getMalwareItem().getPackageName();
        }
        android.widget.LinearLayout layout;
        // A recycled view is reused only when its class is exactly LinearLayout, because getClass
        // is compared rather than instanceof. Any other view gets a fresh row with the layout
        // inflated into it.
        if ((itemView != null) && (itemView.getClass() == android.widget.LinearLayout.class)) {
            layout = ((android.widget.LinearLayout) itemView);
        } else {
            layout = new android.widget.LinearLayout(this.getContext());
            ((android.view.LayoutInflater) this.getContext().getSystemService("layout_inflater")).inflate(this.layoutResId, layout, true);
        }
        android.widget.ImageView iconView = ((android.widget.ImageView) layout.findViewById(R.id.threatRowImage));
        android.widget.ImageView overlayView = ((android.widget.ImageView) layout.findViewById(R.id.threatRowImageOverlay));
        android.widget.TextView topLabel = ((android.widget.TextView) layout.findViewById(R.id.threatTopLabel));
        android.widget.TextView bottomLabel = ((android.widget.TextView) layout.findViewById(R.id.threatBottomLabel));
        android.widget.Button arrowButton = ((android.widget.Button) layout.findViewById(R.id.threatArrowButton));
        // Records that are not installed apps show a file icon, yellow for PUA or PUAAdSDK and red
        // otherwise, with the label on a single 12 dip line.
        if (item.getMalwareItem().getType() != com.obdator.engine.MalwareFoundType.InstalledApp) {
            if ((category == com.obdator.engine.DefinitionCategoryEnum.PUA) || (category == com.obdator.engine.DefinitionCategoryEnum.PUAAdSDK)) {
                iconView.setImageResource(R.drawable.statusyellow_file);
            } else {
                iconView.setImageResource(R.drawable.statusred_file);
            }
            iconView.setVisibility(android.view.View.VISIBLE);
            topLabel.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 12);
            topLabel.setText(label);
            bottomLabel.setVisibility(android.view.View.GONE);
        } else {
            // Apps without an icon hide both image views, so no status colour shows for them.
            if (item.getMalwareItem().getIcon() != null) {
                iconView.setImageDrawable(item.getMalwareItem().getIcon());
                iconView.setVisibility(android.view.View.VISIBLE);
                overlayView.setVisibility(android.view.View.VISIBLE);
                if ((category == com.obdator.engine.DefinitionCategoryEnum.PUA) || (category == com.obdator.engine.DefinitionCategoryEnum.PUAAdSDK)) {
                    overlayView.setImageResource(R.drawable.statusyellow_sm);
                } else {
                    overlayView.setImageResource(R.drawable.statusred_sm);
                }
            } else {
                iconView.setVisibility(android.view.View.GONE);
                overlayView.setVisibility(android.view.View.GONE);
            }
            topLabel.setText(item.getMalwareItem().getPackageDisplayName());
            bottomLabel.setText(label);
        }
        // The tag lets code holding only the button, such as the row click path, recover the item.
        arrowButton.setTag(item);
        return layout;
    }
}
