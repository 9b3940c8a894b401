package com.obdator.security.sync;

/**
 * One child row of the sync screen's list. Remote containers are added as (name, container id,
 * root id, ""), synced folders as (label, container id, item id, local path), local volumes as
 * (path, "", "", ""). The item's remote id (guid) is its url, its local root its id, and the type
 * handed to the browsers is its icon.
 */
class SyncItem {
    final SyncListAdapter adapter;
    final String name;
    final String path;
    final String url;
    final String guid;
    final String rootPath;
    final int iconRes;
    final int type;

    SyncItem(SyncListAdapter adapter, String name, String path, String url, String id, int iconRes) {
        this.adapter = adapter;
        this.name = name;
        this.path = path;
        this.url = url;
        this.guid = url;
        this.rootPath = id;
        this.iconRes = iconRes;
        this.type = iconRes;
    }
}
