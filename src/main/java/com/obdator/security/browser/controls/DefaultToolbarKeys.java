/*
 * Holds the nine tool preference keys. ToolbarItemStore wraps it read-only, uses its size as the
 * base for default orders, and iterates it to clear stored orders; HashSet iteration order is
 * unspecified.
 */
package com.obdator.security.browser.controls;

import java.util.HashSet;

/*
 * Set of the toolbar tool keys.
 */
/* package-private */ final class DefaultToolbarKeys extends HashSet<String> {

    DefaultToolbarKeys() {

        add("PREF_TOOLBAR_BACK");
        add("PREF_TOOLBAR_BOOKMARKS");
        add("PREF_TOOLBAR_FORWARD");
        add("PREF_TOOLBAR_SITE_OPTIONS");
        add("PREF_TOOLBAR_TABS");
        add("PREF_TOOLBAR_TEXT_ZOOM");
        add("PREF_TOOLBAR_VAULT");
        add("PREF_TOOLBAR_VIEW_SOURCE");
        add("PREF_TOOLBAR_FIND");
    }
}
