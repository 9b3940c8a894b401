/*
 * Walks each folder level between the activity's root and a requested path, refreshing each one
 * and recording it as synced, then reports the original path ready; a path that resolves outside
 * the root does nothing.
 */
package com.obdator.security.sync;

import java.io.File;

class DirectoryCreator implements Runnable {

    final BrowseBaseActivity activity;
    final String path;

    DirectoryCreator(BrowseBaseActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        String fullPath = BrowseBaseActivity.resolvePath(path);
        if (fullPath.startsWith(activity.rootPath)) {
            String relative = FileUtils.removeLeadingSeparator(fullPath.substring(activity.rootPath.length()));
            // Example: root "/r/" and resolved path "/r/a/b" give segments "a" and "b", so ids
            // "/r/a" then "/r/a/b", each with a folder path ending in a separator; empty segments
            // from doubled separators are skipped.
            String[] names = relative.split(File.separator);
            String parentPath = FileUtils.removeTrailingSeparator(activity.rootPath);
            for (String name : names) {
                if (name.length() > 0) {
                    String folderId = parentPath + File.separator + name;
                    String folderPath = folderId + File.separator;

                    // Handle each folder level below the root in turn
                    BrowseBaseActivity.refreshFolder(activity, folderPath, folderId);
                    activity.setSyncedFolder(folderPath, folderId);
                    parentPath = folderId;
                }
            }
            BrowseBaseActivity.onFolderReady(activity, path, null);
        }
    }
}
