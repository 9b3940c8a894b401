/*
 * Shows one detected threat as a table row inflated from a layout: an icon or status image, one or
 * two text labels, and an arrow button that carries the bound item as its tag. bindThreat picks
 * the image and its status colour from the item's definition category, yellow for PUA kinds and
 * red for the rest. When no second label is given it collapses the row to a single line.
 */
package com.obdator.security;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.security.complete.R;

public class ThreatItemView extends TableLayout {
	
	private TableLayout itemLayout;
	private ImageView rowImage;
	private TextView topLabel;	
	private TextView bottomLabel;	
	private Button arrowButton;
    private ImageView rowImageOverlay;
	
	/**
	 * Inflates the layout into this view itself, then caches each child view by id for bindThreat.
	 */
	public ThreatItemView(Context context) {
		super(context);
		
	    LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    li.inflate(R.layout.new_band_threat_item, this);
	    
	    itemLayout = (TableLayout) findViewById(R.id.threatItemLayout);
	    rowImage = (ImageView) findViewById(R.id.threatRowImage);
	    topLabel = (TextView) findViewById(R.id.threatTopLabel);
		bottomLabel = (TextView) findViewById(R.id.threatBottomLabel);
		arrowButton = (Button) findViewById(R.id.threatArrowButton);
        rowImageOverlay = (ImageView) findViewById(R.id.threatRowImageOverlay);
	    itemLayout.setClickable(false);
	}
	
	public void setClickable(Boolean clickable) {
		if (itemLayout != null) {
			itemLayout.setClickable(true);
		}
	}
	
	/**
	 * data must be a MalwareFoundItem because it is cast before any check; any other type throws
	 * ClassCastException and null fails on getDefMetadata. It is also stored as the arrow button's
	 * tag so a click handler can recover the item.
	 */
	public void bindThreat(Drawable packageIcon, String topLabel, String bottomLabel, Object data)
	{		
		arrowButton.setTag(data);

        DefinitionCategoryEnum category;
        DefinitionMetadata defMetaData = ((MalwareFoundItem)data).getDefMetadata(getContext());

        // Items without definition metadata count as Unclassified, which selects the red variants
        // below.
        if (defMetaData != null) {
            category = defMetaData.getCategory();
        }
        else {
            category = DefinitionCategoryEnum.Unclassified;
        }

		// A package icon takes priority and gets a small status badge overlaid. Without an icon, a
		// file item gets a coloured file image and any other item a plain file image.
		if (packageIcon != null) {
			this.rowImage.setImageDrawable(packageIcon);
			this.rowImage.setVisibility(VISIBLE);
            this.rowImageOverlay.setVisibility(VISIBLE);
            // Only PUA and PUAAdSDK use yellow; every other category, Unclassified included, uses
            // red.
            if (category == DefinitionCategoryEnum.PUA || category == DefinitionCategoryEnum.PUAAdSDK) {
                this.rowImageOverlay.setImageResource(R.drawable.statusyellow_sm);
            }
            else {
                this.rowImageOverlay.setImageResource(R.drawable.statusred_sm);
            }
		}
		else if (data instanceof MalwareFoundItemFile)
		{
			if (category == DefinitionCategoryEnum.PUA || category == DefinitionCategoryEnum.PUAAdSDK) {
				rowImage.setImageResource(R.drawable.statusyellow_file);
			}
			else {
				rowImage.setImageResource(R.drawable.statusred_file);
			}
		}
		else
		{
			rowImage.setImageResource(R.drawable.file);
		}
		
	    this.topLabel.setText(topLabel);
	    // A null bottom label hides the second line and sets the top label to 14 dip with the
	    // default typeface.
	    if (bottomLabel != null)
	    {
	    	this.bottomLabel.setText(bottomLabel);
	    }
	    else
	    {
	    	this.bottomLabel.setVisibility(GONE);
	    	
	    	this.topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    	this.topLabel.setTypeface(Typeface.DEFAULT);
	    }
	}

}
