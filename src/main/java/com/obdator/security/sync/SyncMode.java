package com.obdator.security.sync;

/**
 * Description of broad sync modes that determine what is displayed in the
 * Sync Activity.
 */
enum SyncMode {
    /**
     * Set through the static SyncActivity.currentPage by the tab click listeners.
     */
    FILES,
    CAMERA
}
