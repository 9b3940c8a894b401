package com.obdator.security.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base for the site list tabs. allSites holds the full list, and visibleSites holds what the
 * adapter currently shows.
 */
public abstract class SiteListActivity extends BaseBrowserActivity {

    protected ArrayList<SiteEntry> allSites = new ArrayList<SiteEntry>();
    protected ArrayList<SiteEntry> visibleSites = new ArrayList<SiteEntry>();
    private TextView emptyView;
    protected HistoryAdapter adapter;
    private EditText searchBox;
    private ListView listView;

    /**
     * Called when the activity is created. This method initializes the tab and the list view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tab_sitemanager);

        emptyView = (TextView) findViewById(ViewIds.text_no_url);

        // Both list instances go to the adapter, so they are refilled in place and never
        // reassigned.
        adapter = new HistoryAdapter(this,
                LayoutIds.item_sitemanager,
                visibleSites,
                allSites
        );

        listView = (ListView) findViewById(ViewIds.listview_urls);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new SiteItemClickListener(this));

        searchBox = (EditText) findViewById(ViewIds.edit_search);
        searchBox.addTextChangedListener(new SiteSearchWatcher(this));

        hideKeyboard(listView);

        registerForContextMenu(listView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Subclasses reload their sites through refresh on every resume.
        super.onResume();
        refresh();
        updateListVisibility();
    }

    /**
     * Refreshes the tab.
     */
    protected abstract void refresh();

    /**
     * Shows the list once it has entries.
     */
    protected void updateListVisibility() {
        // This only shows the list. An empty list leaves the visibility as it was.
        if (visibleSites.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the on-screen keyboard.
     *
     * @param view The View reference that wants to request that it be hidden.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Adds the list of sites to the list view.
     *
     * @param siteList The list of sites to add to the list view.
     */
    protected void setSites(ArrayList siteList) {
        // The entries are copied, so later changes to siteList are not seen. The adapter is still
        // null before onCreate.
        allSites.clear();
        allSites.addAll(siteList);

        visibleSites.clear();
        visibleSites.addAll(siteList);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
