/*
 * Holds one toolbar tool: its label, its preference key, a mutable order position, and flags
 * derived from the key. Items sort by ascending order through compareTo, which ToolbarItemStore
 * uses with Collections.sort.
 */
package com.obdator.security.browser.controls;

import android.content.Context;
import android.content.res.Resources;

/*
 * Class to simplify tracking toolbar items and their ordering.
 */
public class ToolbarItem implements Comparable {

    private String label;
    private int order;
    private String key;
    private boolean navigation;
    private boolean back;

    @Override
    public int compareTo(Object another) {

        // Casts the argument, so comparing with anything other than a ToolbarItem throws
        // ClassCastException.
        return compareOrder((ToolbarItem) another);
    }

    ToolbarItem(Context context, int labelResourceId, String key, int defaultOrder) {

        Resources res = context.getResources();
        // The label is resolved once here, so it does not follow later resource changes.
        label = res.getString(labelResourceId);
        order = defaultOrder;
        this.key = key;
        // navigation is true for exactly the back and forward keys; back also requires the back
        // key.
        navigation = this.key.equals("PREF_TOOLBAR_BACK") || this.key.equals("PREF_TOOLBAR_FORWARD");
        back = this.navigation && this.key.equals("PREF_TOOLBAR_BACK");
    }

    public String getLabel() {

        return label;
    }

    public int getOrder() {

        return order;
    }

    public void setOrder(int order) {

        this.order = order;
    }

    public String getKey() {

        return key;
    }

    /*
     * Whether this is a navigation item (Back/Forward).
     */
    public boolean isNavigation() {

        return navigation;
    }

    public boolean isBack() {

        return back;
    }

    /*
	 * Order items by their `order` property.
     */
    public int compareOrder(ToolbarItem other) {

        // Negative when this item comes first: orders 2 and 5 give -3.
        return order - other.order;
    }
}
