package com.obdator.security;

import android.view.View;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItemFile;

class FileSystemShieldIgnoreListener implements View.OnClickListener {

	final FileSystemShieldAlertActivity activity;
	
	FileSystemShieldIgnoreListener(FileSystemShieldAlertActivity ctx) {
		activity =ctx;
	}
	
 	@Override
	public void onClick(View v) {
		Logger.info("ShieldApp", "User selected Ignore option for FS");
		
 		// Ignores are added only when the box is checked and the alert has a match list, and paths
 		// no longer in the found-file list are skipped. Notifications are refreshed either way.
 		if(activity.checkboxes[0].isChecked() && activity.matchedPaths != null) {
 			for(String s : activity.matchedPaths) {
				MalwareFoundItemFile mi = MalwareFoundFileList.getFileByPath(activity, s);
				if(mi != null) {
					IgnoreListManager.addItem(activity.getApplicationContext(), mi);
					DefinitionMetadata def = mi.getDefMetadata(activity);
					ActivityReporter.logIgnoredMalwareItem(activity, mi, def == null ? DefinitionCategoryEnum.Unclassified : def.getCategory());
				}
 			}
 		}
 		NotificationHelper.refreshNotifications(activity);
 		activity.finish();
	}

}
