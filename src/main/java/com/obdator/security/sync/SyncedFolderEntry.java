package com.obdator.security.sync;

/**
 * One row of the synced-folders list (SyncCache.getSyncedFolders): a local folder kept in sync with
 * a remote folder, or the single "My favorites" entry, which has empty strings.
 */
class SyncedFolderEntry {
    private final String label;
    private final String containerId;
    private final String itemId;
    private final String localPath;
    private final boolean favorites;

    SyncedFolderEntry(String label, String containerId, String itemId, String localPath, boolean favorites) {
        this.label = label;
        this.containerId = containerId;
        this.itemId = itemId;
        this.localPath = localPath;
        this.favorites = favorites;
    }

    boolean isFavorites() {
        return favorites;
    }

    /** The label shown in the list. */
    String getName() {
        return label;
    }

    /** The remote container id. */
    String getPath() {
        return containerId;
    }

    /** The remote folder id. */
    String getUrl() {
        return itemId;
    }

    /** The local folder path. */
    String getId() {
        return localPath;
    }
}
