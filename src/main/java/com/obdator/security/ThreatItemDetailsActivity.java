/*
 * Screen showing one detected threat. onCreate inflates the details layout and caches its title,
 * subtitle, icon, description and two button views. bindMetadata then fills the title and
 * description from definition metadata, so it must run after onCreate. Two static helpers turn a
 * definition category into a localized name and description by switching on the case numbers in
 * CategorySwitchMap, so other classes can label categories without an instance.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

public class ThreatItemDetailsActivity extends SecureActivity {

    /**
     * These six views are null until onCreate has looked them up.
     */
    protected android.widget.Button bottomButton;
    protected android.widget.TextView descriptionView;
    protected android.widget.ImageView iconView;
    protected android.widget.TextView subtitleView;
    protected android.widget.TextView titleView;
    protected android.widget.Button topButton;


    public ThreatItemDetailsActivity()
    {
    }

    protected void bindMetadata(android.content.Context context, com.obdator.engine.DefinitionMetadata metadata)
    {
        // With no metadata, both texts fall back to Unclassified. That maps to case 9, which no
        // switch handles, so both the description and the title come out as the generic strings.
        if (metadata == null) {
            this.descriptionView.setText(getCategoryDescription(this, com.obdator.engine.DefinitionCategoryEnum.Unclassified));
            this.titleView.setText(getCategoryName(this, com.obdator.engine.DefinitionCategoryEnum.Unclassified));
        } else {
            this.descriptionView.setText(getCategoryDescription(this, metadata.getCategory()));
            // With metadata, the title is the definition's own name rather than a category name,
            // while the description still comes from its category.
            this.titleView.setText(metadata.getName());
        }
        // Bold is applied on both paths, whichever source the title text came from.
        this.titleView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        return;
    }

    public static String getCategoryDescription(android.content.Context context, com.obdator.engine.DefinitionCategoryEnum category)
    {
        String description;
        // The switch reads the case number, not the ordinal: Trojan maps to 1 and picks the trojan
        // text wherever Trojan sits in the enum. Unclassified's 9, or a 0 left for an unlisted
        // constant, lands in default.
        switch (com.obdator.security.CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[category.ordinal()]) {
            case 1:
                description = context.getString(R.string.threat_category_description_trojan);
                break;
            case 2:
                description = context.getString(R.string.threat_category_description_adware);
                break;
            case 3:
                description = context.getString(R.string.threat_category_description_system_monitor);
                break;
            case 4:
                description = context.getString(R.string.threat_category_description_pua);
                break;
            case 5:
                description = context.getString(R.string.threat_category_description_rootkit);
                break;
            case 6:
                description = context.getString(R.string.threat_category_description_worm);
                break;
            case 7:
                description = context.getString(R.string.threat_category_description_spyware);
                break;
            case 8:
                description = context.getString(R.string.threat_category_description_pua_ad_sdk);
                break;
            default:
                description = context.getString(R.string.threat_category_description_generic);
                break;
        }
        return description;
    }

    public static String getCategoryName(android.content.Context context, com.obdator.engine.DefinitionCategoryEnum category)
    {
        String name;
        // Uses the same case numbers as getCategoryDescription, so a category's name and
        // description always match. Both switches need a new case together when a category gains
        // its own text.
        switch (com.obdator.security.CategorySwitchMap.$SwitchMap$com$webroot$engine$DefinitionCategoryEnum[category.ordinal()]) {
            case 1:
                name = context.getString(R.string.threat_category_name_trojan);
                break;
            case 2:
                name = context.getString(R.string.threat_category_name_adware);
                break;
            case 3:
                name = context.getString(R.string.threat_category_name_system_monitor);
                break;
            case 4:
                name = context.getString(R.string.threat_category_name_pua);
                break;
            case 5:
                name = context.getString(R.string.threat_category_name_rootkit);
                break;
            case 6:
                name = context.getString(R.string.threat_category_name_worm);
                break;
            case 7:
                name = context.getString(R.string.threat_category_name_spyware);
                break;
            case 8:
                name = context.getString(R.string.threat_category_name_pua_ad_sdk);
                break;
            default:
                name = context.getString(R.string.threat_category_name_generic);
                break;
        }
        return name;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, or each lookup returns null.
        this.setContentView(R.layout.threat_item_details);
        this.titleView = ((android.widget.TextView) this.findViewById(R.id.threatDetailTitle));
        this.subtitleView = ((android.widget.TextView) this.findViewById(R.id.threatDetailSubTitle));
        this.iconView = ((android.widget.ImageView) this.findViewById(R.id.threatDetailIcon));
        this.descriptionView = ((android.widget.TextView) this.findViewById(R.id.threatDetailDescription));
        this.topButton = ((android.widget.Button) this.findViewById(R.id.threatDetailTopButton));
        this.bottomButton = ((android.widget.Button) this.findViewById(R.id.threatDetailBottomButton));
        return;
    }
}
