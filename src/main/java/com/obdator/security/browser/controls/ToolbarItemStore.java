/*
 * Builds the list of toolbar tools with their saved positions and writes those positions back to
 * SharedPreferences. When the flag is true the constructor adds all nine tools; otherwise it adds
 * only those whose PreferenceStore boolean is true. Each tool's order is read from its key plus
 * "_ORDER", and the list is then sorted and renumbered 0 to n-1. Callers change the orders on the
 * items from getItems and then call save.
 */
package com.obdator.security.browser.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdator.security.browser.BrowserStrings;
import com.obdator.security.browser.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Small shared data store for a list of ToolbarItem objects.
 */
public class ToolbarItemStore {

    /**
     * Read-only set of the toolbar tool preference keys.
     */
    public static final Set<String> defaultKeys = Collections.unmodifiableSet(new DefaultToolbarKeys());

    /**
     * Raw list of ToolbarItem objects, kept sorted by order once the constructor finishes.
     */
    private List items = new ArrayList();
    private SharedPreferences prefs;

    /**
     * @param includeNavigation whether to include every tool, also those that are not enabled.
     */
    public ToolbarItemStore(Context context, boolean includeNavigation) {

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Defaults start at the number of tool keys, 9, so tools with no saved order get 9 to 17.
        // They sort after every order written by save, which run from 0 to at most 8.
        int defaultId = defaultKeys.size();

        int order = defaultId;
        addItem(context, BrowserStrings.browser_back, "PREF_TOOLBAR_BACK", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_forward, "PREF_TOOLBAR_FORWARD", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_switch_tabs, "PREF_TOOLBAR_TABS", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_bookmarks, "PREF_TOOLBAR_BOOKMARKS", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.find_on_page, "PREF_TOOLBAR_FIND", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_text_zoom, "PREF_TOOLBAR_TEXT_ZOOM", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_vault, "PREF_TOOLBAR_VAULT", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_site_options, "PREF_TOOLBAR_SITE_OPTIONS", order, includeNavigation);
        order++;
        addItem(context, BrowserStrings.browser_view_source, "PREF_TOOLBAR_VIEW_SOURCE", order, includeNavigation);

        sortItems();
    }

    private void addItem(Context context, int label, String key, int defaultOrder, boolean includeNavigation) {

        if (includeNavigation || PreferenceStore.getBoolean(context, key)) {
            // A stored order overrides the default. Example: a PREF_TOOLBAR_FIND_ORDER of 0 puts
            // the find tool first, even though it is added fifth.
            int position = prefs.getInt(orderKey(key), defaultOrder);
            ToolbarItem item = new ToolbarItem(context, label, key, position);

            items.add(item);
        }
    }

    private void sortItems() {

        // Collections.sort is stable, so items with equal orders keep the sequence in which they
        // were added.
        Collections.sort(items);

        // update internal order count to match list position
        int position = 0;

        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            ToolbarItem item = (ToolbarItem) iterator.next();
            // Example: loaded orders 0, 3 and 12 become 0, 1 and 2.
            item.setOrder(position);
            position++;
        }
    }

    public void save() {

        SharedPreferences.Editor editor = prefs.edit();

        // remove stored orders of all tools
        for (Iterator iterator = defaultKeys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();

            // Clearing every tool first means a tool absent from the list loses its saved position
            // and takes its default on the next load.
            editor.remove(orderKey(key));
        }

        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            ToolbarItem item = (ToolbarItem) iterator.next();

            editor.putInt(orderKey(item.getKey()), item.getOrder());
        }

        // commit writes synchronously; its success flag is not checked.
        editor.commit();
    }

    private String orderKey(String baseKey) {

        return baseKey + "_ORDER";
    }

    /**
     * Get the actual items.
     */
    public List getItems() {

        // Returns the store's own list, so changes to the items' orders are what save later
        // writes.
        return this.items;
    }

    public int getCount() {

        return items.size();
    }
}
