package com.obdator.security.sync;

import java.io.File;
import java.io.FileFilter;

class AcceptAllFileFilter
    implements FileFilter
{

    final BrowseLocalActivity2 activity;

    AcceptAllFileFilter(BrowseLocalActivity2 activity2)
    {
        activity = activity2;
    }

    /**
     * Accepts every entry, including folders and hidden files.
     */
    @Override
    public boolean accept(File file)
    {
        return true;
    }
}
