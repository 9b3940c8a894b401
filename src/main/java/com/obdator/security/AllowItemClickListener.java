package com.obdator.security;

import android.content.Intent;
import android.view.View;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.IgnoreListManager;

/**
 * Allow button on the scan item details screen. With an item selected, it can add that item to the
 * ignore list and log it. It then closes the screen and returns the activity's own intent.
 */
class AllowItemClickListener
		implements View.OnClickListener
{
	final NewScanResultsItemDetailsActivity activity;

	AllowItemClickListener(NewScanResultsItemDetailsActivity aScanResultsDetailsActivity)
	{
		activity = aScanResultsDetailsActivity;
	}

	public void onClick(View v)
	{
		if (NewScanResultsItemDetailsActivity.selectedItem != null)
		{
			// Ignoring and reporting happen only when the always-ignore box is checked. The close
			// below runs either way.
			if (activity.alwaysIgnoreCheckBox.isChecked())
			{
				IgnoreListManager.addItem(activity.getApplication(), NewScanResultsItemDetailsActivity.selectedItem);
				
				DefinitionMetadata definitionMetadata = null;
				// Stays Unclassified when getDefMetadata returns null.
				DefinitionCategoryEnum definitionCategory = DefinitionCategoryEnum.Unclassified;
				
				definitionMetadata = NewScanResultsItemDetailsActivity.selectedItem.getDefMetadata(activity);
				if(definitionMetadata != null) {
					definitionCategory = definitionMetadata.getCategory();
					
				}
				
				ActivityReporter.logIgnoredMalwareItem(activity.getApplicationContext(), NewScanResultsItemDetailsActivity.selectedItem, definitionCategory);
			}

			// Result code 2 is returned whether or not the item was ignored. The other details
			// actions use 1 (non-app quarantine), 3 (dismiss) and 4 (close).
			Intent preferencesIntent = activity.getIntent();
			activity.setResult(2, preferencesIntent);
			activity.finish();
		}
	}
}
