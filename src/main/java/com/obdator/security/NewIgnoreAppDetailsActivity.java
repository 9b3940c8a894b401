/*
 * Details screen for one ignored app, built on the views set up by ThreatItemDetailsActivity. The
 * caller stores the app in the static pendingApp through setPendingApp before starting this
 * screen. onCreate then reads it to fill in the category label, the metadata, a subtitle with the
 * name and package, and the icon. The top button is relabelled to stop ignoring and given a
 * removal listener, and the bottom button is hidden. Any activity result finishes this screen.
 */
package com.obdator.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.IgnoredAppItem;
import com.obdator.security.complete.R;

public class NewIgnoreAppDetailsActivity extends ThreatItemDetailsActivity {

	// ignored app whose details are shown
	static IgnoredAppItem pendingApp = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate has to run first, because the button and view fields used below
        // are only usable after it.
        super.onCreate(savedInstanceState);
        
        // hide the bottom button
        bottomButton.setVisibility(View.GONE);
        
        // setup click listener for top button
        topButton.setOnClickListener(new IgnoreAppDetailsRemoveClickListener(this));
        
        // set text on top button
        topButton.setText(getText(R.string.stop_ignoring_item));
        
        // When no app is pending, only the buttons and the top band are set up, and the detail
        // views keep their layout content.
        if(pendingApp != null) {
            TextView label1 = (TextView) findViewById(R.id.threatDetailCategory);
            label1.setVisibility(View.VISIBLE);
        	
            // get metadata
        	DefinitionMetadata meta = pendingApp.refreshMetadata(this);
        	// If metadata is null, a warning is logged and the category falls back to
        	// Unclassified. The null is still passed to bindMetadata.
        	if(meta == null) {
        		Logger.warn("Metadata is NULL");
                label1.setText(getCategoryName(getApplicationContext(), DefinitionCategoryEnum.Unclassified));
        	} else {
                label1.setText(getCategoryName(getApplicationContext(), meta.getCategory()));
        	}

        	// apply metadata in the view
        	bindMetadata(this, meta);
           
        	// The subtitle has two lines: the display name, then the package name.
        	subtitleView.setText(pendingApp.getDisplayName() + "\n" + pendingApp.getPackageName());
        	
        	// Uses the app's own icon when one is returned, and otherwise the default app icon
        	// resource.
        	if(pendingApp.getAppIcon(getApplicationContext()) != null) {
        		iconView.setImageDrawable(pendingApp.getAppIcon(getApplicationContext()));
        	} else {
        		iconView.setImageResource(R.drawable.default_app_icon);
        	}

        }
        
        setupTopBand();
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	// Finishes whatever the request or result code is, so this screen closes after any
    	// activity it started returns.
    	super.onActivityResult(requestCode, resultCode, data);
    	finish();
	}
    
	private void setupTopBand()
	{
    	CustomLayouts.BreadCrumbs topBand = (CustomLayouts.BreadCrumbs) findViewById(R.id.threatDetailTopBand);
    	topBand.setCrumb(R.string.item_details_title, R.drawable.ic_menu_back, createFinishListener());
	}
    
	// set the pending app in the static var
	public synchronized static void setPendingApp(IgnoredAppItem app) {
		// The static field stays set after this screen closes. The next launch shows the same app
		// unless it is replaced first.
		pendingApp = app;
	}
}
