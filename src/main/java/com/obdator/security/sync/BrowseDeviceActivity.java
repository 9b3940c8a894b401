package com.obdator.security.sync;

import android.os.Bundle;

import java.io.File;

/**
 * An activity that browses the device starting at the file system root.
 */
public class BrowseDeviceActivity extends BrowseLocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The separator alone names the file system root, so browsing starts at the top of the
        // device.
        String path = File.separator;
        openRoot(path);
    }

    @Override
    protected SyncCategory getBrowseType() {
        return SyncCategory.DEVICE;
    }

}
