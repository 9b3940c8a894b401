/*
 * Lists ignored items in one of two modes. If the launching intent has a "urlIgnoreList" extra
 * key, the screen lists ignored websites in a single section. Otherwise it shows two sections, for
 * ignored apps and ignored files. A CompositeAdapter joins the section adapters. refreshList
 * rebuilds them from IgnoreListManager or UrlIgnoreList on each resume and after a detail screen
 * returns. Clicking a row hands its item to a detail activity through that activity's static
 * setter. The context menu and the options menu can delete one item or clear the whole list. The
 * holder's class decides which store a removal goes to.
 */
package com.obdator.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.IgnoredAppItem;
import com.obdator.engine.IgnoredFileItem;
import com.obdator.engine.url.UrlIgnoreList;
import com.obdator.security.complete.R;

import java.util.ArrayList;

public class NewIgnoreListViewActivity extends SecureActivity
{
	// menu item ids
	private static final int MENU_ITEM_DELETE = 1;
	private static final int MENU_ITEM_CLEAR = 2;

	/**
	 * The title resource is set in onCreate from the mode and is used by onStarted for the crumb.
	 */
	private int titleResId;

	// Apps views
	private ArrayList ignoredApps = null;
	/**
	 * Only the current mode's lists and adapters are created; the others stay null. refreshList
	 * branches on urlMode, so it only touches the ones that exist.
	 */
	private AppThreatArrayAdapter appsAdapter;
	
	// Files views
	private ArrayList ignoredFiles = null;
	private FileThreatArrayAdapter filesAdapter;

	// Url views
	private ArrayList ignoredUrls = null;
	private UrlThreatArrayAdapter urlsAdapter;
	
	// list view and empty text view
	CompositeAdapter sectionAdapter;
	private ListView listView;
	private TextView emptyText;

    /**
     * Set once in onCreate and never changed, so the mode lasts for the life of the activity.
     */
    private boolean urlMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threat_listview_activity);

		listView = (ListView) findViewById(R.id.threatListView);
		emptyText = (TextView) findViewById(R.id.threatEmptyText);
		sectionAdapter = new CompositeAdapter(this);
		
		// Only the presence of the key matters, not its value. A missing intent or missing extras
		// leaves the apps-and-files mode.
		if(getIntent()!=null) {
	        if(getIntent().getExtras()!=null) {
	            if(getIntent().getExtras().containsKey("urlIgnoreList")) {
	                urlMode = true;
	            }
	        }
		}

		// Sections are added with apps first and files second, which sets their order in the
		// combined list.
		if(!urlMode) {
		
			ignoredApps = new ArrayList();
			ignoredFiles = new ArrayList();
			appsAdapter = new AppThreatArrayAdapter(this, R.layout.threat_listview_item, ignoredApps);
			filesAdapter = new FileThreatArrayAdapter(this, R.layout.threat_listview_item, ignoredFiles);
			sectionAdapter.addSection(getString(R.string.ignored_apps), appsAdapter);
			sectionAdapter.addSection(getString(R.string.ignored_files), filesAdapter);

			titleResId = R.string.malware_ignore_list_title;
		} else {

			ignoredUrls = new ArrayList();
	        urlsAdapter = new UrlThreatArrayAdapter(this, R.layout.threat_listview_item, ignoredUrls);
            sectionAdapter.addSection(getString(R.string.ignored_websites), urlsAdapter);

			titleResId = R.string.url_ignore_list_title;
		}
       
        listView.setAdapter(sectionAdapter);
    	listView.setOnItemClickListener(new IgnoreListItemClickListener(this));
    	emptyText.setText(R.string.empty_ignore_list);

    	// Registering the list enables the long-press context menu built in onCreateContextMenu.
    	registerForContextMenu(listView);
    	
    	// Only the top band is set here. The rows are filled by refreshList in onResume, which
    	// runs after onCreate.
    	onStarted();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshList();
	}

	private void onStarted()
	{
    	CustomLayouts.BreadCrumbs breadCrumbs = (CustomLayouts.BreadCrumbs) findViewById(R.id.threatTopBand);
    	breadCrumbs.setCrumbWithMore(titleResId, R.drawable.ic_menu_back, createFinishListener(), createMenuListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	// Rebuilding here makes the list match the stored lists when a detail screen started with
    	// startActivityForResult returns.
    	refreshList();
	}
	
    public void onButtonClickHandler(View v){

    	// The tag on the arrow button is one of the holder types. It is matched by exact class, so
    	// a subclass would match no branch. Each branch sets the static item first, then starts
    	// its detail screen with request code 1.
    	Button appView = (Button)v;
    	
		if(appView != null) {
			Object o = appView.getTag();
			if(o.getClass() == IgnoredAppItemHolder.class) {
				NewIgnoreAppDetailsActivity.setPendingApp(((IgnoredAppItemHolder)o).getItem());
				Intent intent = new Intent(getApplicationContext(), NewIgnoreAppDetailsActivity.class);
				startActivityForResult(intent, 1);
			} else if(o.getClass() == IgnoredFileItemHolder.class) {
				NewIgnoreFileDetailsActivity.setPendingFile(((IgnoredFileItemHolder)o).getItem());
				Intent intent = new Intent(getApplicationContext(), NewIgnoreFileDetailsActivity.class);
				startActivityForResult(intent, 1);
			} else if(o.getClass() == QueueItemHolder.class) {
				NewIgnoreUrlDetailsActivity.setPendingItem(((QueueItemHolder)o).getItem());
				Intent intent = new Intent(getApplicationContext(), NewIgnoreUrlDetailsActivity.class);
				startActivityForResult(intent, 1);
			}
		}
    }
    
    public void onLayoutClickHandler(View v){
	    // A tap on the row finds the arrow button inside it and reuses the button handler, so a
	    // row tap and a button tap act the same.
	    Button appButton = (Button) v.findViewById(R.id.threatArrowButton);
	    onButtonClickHandler(appButton);
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);

	    menu.setHeaderTitle(getText(R.string.ignore_selected_text));
        // The context menu offers only delete.
        menu.add(Menu.NONE, MENU_ITEM_DELETE, 0, R.string.delete_ignore_list_item);
	        
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Position 0 is never treated as an item: the handler returns false for it without looking
        // it up.
        int selectedIndex = info.position;
		boolean retval = false;
        if(selectedIndex == 0) return retval;

        // The combined adapter returns the holder at that position across all sections.
        Object o = sectionAdapter.getItem(selectedIndex);
        
		// Delete sends the removal to the store that matches the holder's class, then rebuilds the
		// list. An unmatched class leaves retval false.
		if (item.getItemId() == MENU_ITEM_DELETE)
		{
		    if(o.getClass() == IgnoredAppItemHolder.class) {
		    	IgnoredAppItem ignoredApp = ((IgnoredAppItemHolder)o).getItem();
		    	IgnoreListManager.removeApp(this.getApplicationContext(), ignoredApp);
		    	refreshList();
		    	retval = true;
		    } else if(o.getClass() == IgnoredFileItemHolder.class) {
		    	IgnoredFileItem ignoredFile = ((IgnoredFileItemHolder)o).getItem();
		    	IgnoreListManager.removeFile(this.getApplicationContext(), ignoredFile);
		    	refreshList();
		    	retval = true;
		    } else if(o.getClass() == QueueItemHolder.class) {
		    	UrlIgnoreList.remove(getApplicationContext(), ((QueueItemHolder)o).getItem().getUrl());
		    	refreshList();
		    	retval = true;
		    }
		} else if (item.getItemId() == MENU_ITEM_CLEAR)
		{
		    // Clear empties the store for the current mode: apps and files through
		    // IgnoreListManager, or websites through UrlIgnoreList.
		    if(!urlMode) {
		    	IgnoreListManager.clearAll(getApplicationContext());
		    } else {
		    	UrlIgnoreList.clear(getApplicationContext());
		    }
	    	refreshList();
	    	retval = true;	    	
		}
		
		return retval;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
        // Clear is added before delete, with icons and shortcuts ('0'/'d' for delete, '1'/'c' for
        // clear).
        MenuItem mi2 = menu.add(0, MENU_ITEM_CLEAR, 0, R.string.clear_ignore_list);
        MenuItem mi1 = menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete_ignore_list_item);
        mi1.setIcon(R.drawable.ic_menu_delete);
        mi2.setIcon(R.drawable.ic_menu_clear);
        mi1.setShortcut('0', 'd');
        mi2.setShortcut('1', 'c');
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem del = menu.findItem(MENU_ITEM_DELETE);
        // In touch mode nothing is selected and ListView returns INVALID_POSITION (-1), so delete
        // is shown only when a row past position 0 is selected.
        int selectedIndex = listView.getSelectedItemPosition();
        del.setVisible(selectedIndex > 0);
        return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    super.onOptionsItemSelected(item);
        // Uses the list's selected position, which onPrepareOptionsMenu required to be above 0
        // before it would show delete.
        int selectedIndex = listView.getSelectedItemPosition();
	    if(item.getItemId() == MENU_ITEM_DELETE) {
		    Object o = sectionAdapter.getItem(selectedIndex);
		    if(o.getClass() == IgnoredAppItemHolder.class) {
		    	IgnoredAppItem ignoredApp = ((IgnoredAppItemHolder)o).getItem();
		    	IgnoreListManager.removeApp(this.getApplicationContext(), ignoredApp);
		    	refreshList();
		    	return true;
		    } else if(o.getClass() == IgnoredFileItemHolder.class) {
		    	IgnoredFileItem ignoredFile = ((IgnoredFileItemHolder)o).getItem();
		    	IgnoreListManager.removeFile(this.getApplicationContext(), ignoredFile);
		    	refreshList();
		    	return true;
		    } else if(o.getClass() == QueueItemHolder.class) {
		    	UrlIgnoreList.remove(getApplicationContext(), ((QueueItemHolder)o).getItem().getUrl());
		    	refreshList();
		    	return true;
		    }
		    
	    } else if(item.getItemId() == MENU_ITEM_CLEAR) {
	    	
		    if(!urlMode) {
		    	IgnoreListManager.clearAll(this.getApplicationContext());
		    } else {
		    	UrlIgnoreList.clear(getApplicationContext());
		    }
	    	refreshList();
	    	return true;
	    }
	
	    // Reached when the item id is not one of the two menu ids, or when the holder class
	    // matches no branch.
	    return false;
	}

	private void refreshList()
	{
		// Each adapter is cleared and refilled by index, with the count read again from the store
		// on every loop pass, so the rows follow the store's order.
		if(!urlMode) {
			
			// re-get the list of app ignore list items
			appsAdapter.clear();
			filesAdapter.clear();
			
			for(int i = 0; i < IgnoreListManager.getAppCount(this.getApplicationContext()); i++) {
				IgnoredAppItemHolder app = new IgnoredAppItemHolder(IgnoreListManager.getAppAt(this.getApplicationContext(), i));
				appsAdapter.add(app);
			}
			
			for(int i = 0; i < IgnoreListManager.getFileCount(this.getApplicationContext()); i++) {
				IgnoredFileItemHolder file = new IgnoredFileItemHolder(IgnoreListManager.getFileAt(this.getApplicationContext(), i));
				filesAdapter.add(file);
			}
			
			// With 0 apps and 0 files, the empty text is shown and the list is set to GONE. With
			// even one file, the list is shown instead.
			if(IgnoreListManager.getAppCount(this.getApplicationContext()) == 0 && IgnoreListManager.getFileCount(this.getApplicationContext()) == 0) {
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			// urls mode
			urlsAdapter.clear();
			
			// URL mode fills its single section the same way and uses the same rule for the empty
			// text.
			for(int i = 0; i < UrlIgnoreList.size(getApplicationContext()); i++) {
				QueueItemHolder url = new QueueItemHolder(UrlIgnoreList.get(getApplicationContext(), i));
				urlsAdapter.add(url);
			}
			
			if(UrlIgnoreList.size(getApplicationContext()) == 0) {
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		
		// The composite adapter is notified after the section adapters change, so the combined
		// list and its sections are redrawn.
		sectionAdapter.notifyDataSetChanged();
	}
}
