/*
 * Details screen for one ignored file, built on ThreatItemDetailsActivity. The caller stores the
 * file in the static pendingFile through setPendingFile before starting this screen. onCreate
 * reads it to fill in the category, the metadata, a subtitle with the file path and a fixed file
 * icon. The top button becomes a stop-ignoring action with a removal listener, and the bottom
 * button is hidden. Any activity result closes this screen.
 */
package com.obdator.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.IgnoredFileItem;
import com.obdator.security.complete.R;

public class NewIgnoreFileDetailsActivity extends ThreatItemDetailsActivity {

	// ignored file whose details are shown
	static IgnoredFileItem pendingFile = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // hide the bottom button
        bottomButton.setVisibility(View.GONE);
        
        // setup click listener for top button
        topButton.setOnClickListener(new IgnoreFileDetailsRemoveClickListener(this));
        
        // set text on top button
        topButton.setText(getText(R.string.stop_ignoring_item));
        
        // When no file is pending, only the buttons and the top band are configured.
        if(pendingFile != null) {
            TextView label1 = (TextView) findViewById(R.id.threatDetailCategory);
            label1.setVisibility(View.VISIBLE);
            // The category defaults to Unclassified and is replaced only when metadata is
            // returned. The null-metadata case is still passed to bindMetadata.
            DefinitionCategoryEnum cat = DefinitionCategoryEnum.Unclassified;
        	
            // get metadata
        	DefinitionMetadata meta = pendingFile.refreshMetadata(this);
        	if(meta != null) {
        		cat = meta.getCategory();
        	}
            label1.setText(getCategoryName(this, cat));

        	// apply metadata in the view
        	bindMetadata(this, meta);

        	// The subtitle shows only the file path, and the icon is always the generic file
        	// drawable.
        	subtitleView.setText(pendingFile.getFilePath());
        	iconView.setImageResource(R.drawable.file);
        }
        
        setupTopBand();
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	// Finishes on any result, whatever the request or result code.
    	finish();
	}
    
	private void setupTopBand()
	{
    	CustomLayouts.BreadCrumbs topBand = (CustomLayouts.BreadCrumbs) findViewById(R.id.threatDetailTopBand);
    	topBand.setCrumb(R.string.item_details_title, R.drawable.ic_menu_back, createFinishListener());
	}
    
	// set the pending file in the static var
	public synchronized static void setPendingFile(IgnoredFileItem file) {
		// The pending file stays set after the screen closes, until the next call replaces it.
		pendingFile = file;
	}
}
