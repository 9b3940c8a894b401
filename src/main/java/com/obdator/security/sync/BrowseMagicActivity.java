/*
 * Browses the folder named by the "root-url" extra, but reports every path as synced and every
 * folder as allowed to sync. isSyncable reports false, and recording a synced folder does nothing.
 */
package com.obdator.security.sync;

import android.os.Bundle;

/**
 * A browser in which every path counts as synced and may be synced.
 */
public class BrowseMagicActivity extends BrowseLocalBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String path = getIntent().getStringExtra("root-url");
		openRoot(path);
	}

    @Override
    protected boolean isSyncedPath(String name) {
        return true;
    }

    @Override
    protected boolean isSyncable() {
        return false;
    }

    @Override
    protected boolean canSync(String folderName, String folderPath) {
        return true;
    }

    @Override
    protected void setSyncedFolder(String name, String path) {
    }
}
