/*
 * Shows the saved bookmarks in a list and lets the user sort or import them, or open, delete,
 * share, edit or set one as start page. refresh pulls bookmarks from SiteManager into the shared
 * site lists and sorts them; the options menu re-sorts the same adapter in place or imports and
 * reloads; the context menu is built from visibleSites and acted on through adapter.getItem at the
 * same position.
 */
package com.obdator.security.browser;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class TabBookmarks extends SiteListActivity {

    @Override
    protected void refresh() {
        // Always sorts by visit count after loading, whatever mode a sort option last recorded,
        // then lets updateListVisibility react to the new contents.
        setSites(SiteManager.getBookmarks(this, true));
        adapter.sort(new SiteVisitsComparator(this));
        adapter.notifyDataSetChanged();
        updateListVisibility();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This runs before each display of the menu, so clearing first keeps items from the
        // superclass or an earlier call from doubling up.
        menu.clear();
        menu.add(0, 1, 0, BrowserStrings.browser_sort_by_title);
        menu.add(0, 2, 0, BrowserStrings.browser_sort_by_visits);
        menu.add(0, 3, 0, BrowserStrings.browser_sort_by_last_visit);
        // Ids 1 to 3 pick a comparator and 550 is the import entry.
        menu.add(0, 550, 0, BrowserStrings.browser_import_stock_bookmarks);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; handled turns false only for ids not listed in the
        // switch.
        boolean handled = true;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                // Each sort case records the mode in SiteManager, sorts the adapter with the
                // matching comparator and redraws the list.
                SiteManager.setSortMode(1);
                adapter.sort(new SiteTitleComparator(this));
                adapter.notifyDataSetChanged();
                break;
            case 2:
                SiteManager.setSortMode(2);
                adapter.sort(new SiteVisitsComparator(this));
                adapter.notifyDataSetChanged();
                break;
            case 3:
                SiteManager.setSortMode(3);
                adapter.sort(new SiteDateComparator(this));
                adapter.notifyDataSetChanged();
                break;
            case 550:
                // Imports the stock browser's bookmarks, then refresh reloads the list from SiteManager.
                SiteManager.importStockBookmarks(this);
                refresh();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu,
            View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info;
        try {
            // Only list rows give an AdapterContextMenuInfo; any other info fails the cast and no
            // items are added.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        SiteEntry entry = visibleSites.get(info.position);
        if (entry != null) {
            menu.setHeaderTitle(entry.getTitle());
            menu.add(0, 1, 0, BrowserStrings.browser_open_in_new_tab);
            menu.add(0, 2, 0, BrowserStrings.browser_delete_bookmark);
            menu.add(0, 202, 0, BrowserStrings.browser_share_page);
            menu.add(0, 203, 0, BrowserStrings.browser_set_start_page);
            menu.add(0, 204, 0, BrowserStrings.browser_edit_bookmark);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        boolean handled = false;

        // Context ids 1 and 2 mean open in new tab and delete here; they share numbers with the
        // sort options because options and context selections arrive through separate callbacks.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        SiteEntry site = (SiteEntry) adapter.getItem(info.position);

        if (item.getItemId() == 1) {
            handled = true;
            site.open(this, true);
        } else if (item.getItemId() == 2) {
            handled = true;
            site.delete(this);

            // Removing the entry from both lists updates the view without reloading from
            // SiteManager.
            visibleSites.remove(site);
            allSites.remove(site);
            adapter.notifyDataSetChanged();
        } else if(item.getItemId() == 201) {
            SiteManager.addBookmark(this, site.getTitle(), site.getUrl(), site.getUrl(), site.getIcon());
            Toast.makeText(this, BrowserStrings.browser_bookmark_added,
                    Toast.LENGTH_LONG).show();
            handled = true;
        } else if(item.getItemId() == 202) {
            SiteManager.shareSite(this, site.getTitle(), site.getUrl());
            handled = true;
        } else if(item.getItemId() == 203) {
            final String setAsStart = "PREF_BROWSER_START_PAGE";
            // Stores the site URL under the same key the start page preference listener writes.
            PreferenceStore.putString(this, setAsStart, site.getUrl());
            handled = true;
        } else if(item.getItemId() == 204) {
            // Editing goes through BookmarkDialog, which gets the title, the URL twice, the icon
            // and a BookmarksRefreshTask for this activity.
            BookmarksRefreshTask refreshTask = new BookmarksRefreshTask(this);
            BookmarkDialog bd = new BookmarkDialog(this, site.getTitle(), site.getUrl(), site.getUrl(), site.getIcon(),
                    refreshTask);
            bd.showDialog();
            handled = true;
        }

        return handled;
    }

}
