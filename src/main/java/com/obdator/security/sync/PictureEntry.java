package com.obdator.security.sync;

import android.graphics.drawable.Drawable;

/**
 * One picture of a remote album: its "container:item" path, name, timestamp and size as listed,
 * and the server thumbnail once PictureLoadTask has fetched it.
 */
class PictureEntry {
    final String path;
    final String name;
    final String timestamp;
    final String size;
    Drawable thumbnail;

    PictureEntry(String path, String name, String timestamp, String size) {
        this.path = path;
        this.name = name;
        this.timestamp = timestamp;
        this.size = size;
    }
}
