/*
 * One titled, iconed group of the sync list, holding its SyncItem children in insertion order.
 */
package com.obdator.security.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SyncGroup {
    final SyncGroupBuilder builder;
    List children;
    String title;
    int iconRes;

    public SyncGroup(SyncGroupBuilder builder, String title, int iconRes) {
        this.builder = builder;
        children = new ArrayList<SyncItem>();
        this.title = title;
        this.iconRes = iconRes;
    }

    final void addChild(String name, String path, String url, String id, int iconResID) {
        boolean found = false;
        Iterator itr = children.iterator();

        // skip entries that are already present
        while(itr.hasNext()) {
            SyncItem item = (SyncItem)itr.next();

            // A child is skipped when one with the same name, path and url already exists. Id and
            // icon are not compared, so the first entry's id and icon are kept.
            if(item.name.equals(name) && item.path.equals(path) && item.url.equals(url)) {
                found = true;
                break;
            }
        }

        if(!found) {
            children.add(new SyncItem(builder.adapter, name, path, url, id, iconResID));
        }
    }
}
