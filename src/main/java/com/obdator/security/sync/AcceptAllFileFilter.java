/*
 * File filter whose accept returns true for every file, so a listing filtered through it keeps all
 * entries.
 */
package com.obdator.security.sync;

import java.io.File;
import java.io.FileFilter;

class AcceptAllFileFilter
    implements FileFilter
{

    final BrowseLocalBaseActivity activity;

    AcceptAllFileFilter(BrowseLocalBaseActivity activity2)
    {
        activity = activity2;
    }

    @Override
    public boolean accept(File file)
    {
        return true;
    }
}
