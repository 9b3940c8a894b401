/*
 * Browses the folder named by the intent's "root-url" extra, opening it as the root and then
 * calling restoreDefaultFolder. No path counts as synced, no folder may be synced, and the browse
 * type is LOCAL.
 */
package com.obdator.security.sync;

import android.os.Bundle;

/**
 * An activity that browses the folder given by the "root-url" extra.
 */
public class BrowseLocalActivity extends BrowseLocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("root-url");
        openRoot(path);
        restoreDefaultFolder();
    }

    @Override
    protected boolean isSyncedPath(String name) {
        return false;
    }

    @Override
    protected SyncCategory getBrowseType() {
        return SyncCategory.LOCAL;
    }

    @Override
    protected boolean canSync(String folderName, String folderPath) {
        return false;
    }
}
