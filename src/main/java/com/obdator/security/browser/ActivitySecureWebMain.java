/*
 * Runs the main browser screen. It builds a configurable toolbar around the address field, turns
 * incoming intents and typed text into URLs opened in tabs held by a TabManager, and routes
 * options-menu, context-menu and toolbar actions to the current tab, the vault helper and
 * site-manager screens. The static currentTab, set mainly by selectTab, is the tab most methods
 * act on, so a tab must be selected before navigation, menu or key handling runs. Web-view
 * callbacks update the address field, progress bar and saved tab list, and UrlGuard callbacks
 * decide which checked URLs count and post blocked ones for handling. Static helpers cover
 * text-zoom conversions, a license check against a remote service in Japanese locales, and a
 * persisted device identifier.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlCategory;
import com.obdator.engine.url.UrlCheckListener;
import com.obdator.engine.url.UrlGuard;
import com.obdator.security.browser.contentmanagement.ImageManagerActivity;
import com.obdator.security.browser.contentmanagement.ImageSitePatterns;
import com.obdator.security.browser.controls.FindBarController;
import com.obdator.security.browser.controls.ToolbarItem;
import com.obdator.security.browser.controls.ToolbarItemStore;
import com.obdator.security.browser.controls.UrlAddressEdit;
import com.obdator.security.browser.controls.UrlAddressListener;
import com.obdator.security.browser.analytics.FlurryWrapper;
import com.obdator.security.browser.analytics.SecureLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySecureWebMain extends BaseBrowserActivity implements SharedPreferences.OnSharedPreferenceChangeListener, UrlCheckListener, PageCountListener, UrlAddressListener
{
	/**
	 * Static, so it is shared with the static helpers (reloadCurrentTab, showTextZoomDialog) and
	 * outlives one activity instance; onCreate uses a surviving value to reselect the same tab.
	 * Most instance methods dereference it without a null check, so a tab must have been selected
	 * first.
	 */
	static BrowserTab currentTab = null;
	private BrowserChromeClient chromeClient;
	/**
	 * Receives the results for request codes 1 and 2 in onActivityResult, and only while it is
	 * non-null.
	 */
	protected FileUploadHandler fileUploadHandler;

	FrameLayout webViewContainer = null;
	LinearLayout addressBarLayout;
	Gallery pageGallery;
	BrowserThumbnailAdapter thumbnailAdapter;

	/**
	 * Captured once in onCreate and not refreshed on rotation; addToolbarView sizes buttons from
	 * it, and the cached size getters read it.
	 */
	protected DisplayMetrics displayMetrics = null;
	
	/**
	 * -1 means not yet computed; getMinSideSixtyPercent fills it on first use and then returns the
	 * cached value.
	 */
	private int cachedWidth = -1;
	
	/**
	 * -1 means not yet computed; getThirtyPercentHeight fills it once.
	 */
	private int cachedHeight = -1;
	
	/**
	 * Set in onCreate from the isMdmBrowser build option; when true, password management reports
	 * off and checkLicenseIfNeeded does nothing.
	 */
	private static boolean mdmBrowser = false;

	public boolean isPasswordMgmtEnabled()
	{
		return isPasswordMgmtEnabled(this);
	}
	
	static String lastUrl = "";
	
	/**
	 * Password management is off in MDM builds; in a Japanese locale it follows
	 * PREF_PASSWDMGMT_ENABLED, which parseLicenseResponse sets when the license lists a pwmgmt
	 * module of type y; in every other case it is on.
	 */
	public static boolean isPasswordMgmtEnabled(Context context)
	{
		if (mdmBrowser)
		{
			return false;
		}
		else
		{
			if (isJapaneseLocale(context))
				return PreferenceStore.getBoolean(context, "PREF_PASSWDMGMT_ENABLED");
			else
				return true;
		}
	}
	
	TabManager tabManager;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The analytics session opened here and in onResume is closed in both onPause and
		// onDestroy.
		FlurryWrapper.loadFlurryClass(this.getPackageName());
		FlurryWrapper.startSession(this);
		
		// Reports the toolbar layout chosen at launch; onActivityResult reports it again with
		// changed=true after settings alter it.
		logToolbarSettings(false);

		// A window feature must be requested before setContentView below, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// MDM builds mark the EULA as accepted up front, which also satisfies the EULA condition
		// in checkLicenseIfNeeded.
		if (BuildOptions.getOption(this, "isMdmBrowser"))
		{
			mdmBrowser = true;
			PreferenceStore.putBoolean(this, "PREF_EULA_ACCEPTED", true);
		}
		
		// Applies full screen at startup; onSharedPreferenceChanged adds or clears the same flag
		// when the preference changes later.
		if (PreferenceStore.getBoolean(this, "PREF_BROWSER_FULL_SCREEN"))
		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		}

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		// Only the com.obdator.secureweb package checks the EULA. A refusal finishes and returns
		// before any view is set up; an undecided status shows dialog 2341, which onCreateDialog
		// builds. Any other package marks the EULA accepted.
		if (getPackageName().equalsIgnoreCase("com.obdator.secureweb"))
		{
			EulaStatus eulaStatus = EulaHelper.getEulaStatus(this); 
			
			switch (eulaStatus)
			{
				case Accepted:
					break;
					
				case Refused:
					this.finish();
					return;

				default:
					this.showDialog(2341);
					break;
			}
		}
		else
		{
			PreferenceStore.putBoolean(this, "PREF_EULA_ACCEPTED", true);
		}
		
		setTitle(BrowserStrings.browser_task_title);
		setContentView(LayoutIds.activity_secureweb_main);

		// With readAgain false, default values are written only for preferences that have never
		// been set, so user choices are kept.
		PreferenceManager.setDefaultValues(this, BrowserConfigResources.browser_preferences, false);
		
		customViewContainer = (FrameLayout) this.findViewById(ViewIds.layout_custom);
		browserLayout = (LinearLayout) this.findViewById(ViewIds.layout_browser);
		webViewContainer = (FrameLayout) this.findViewById(ViewIds.layout_webview);

		// Initialize the UI components.
		backButton = (ImageView) this.findViewById(ViewIds.button_back);
		// Buttons start disabled; initListeners enables most of them, and updateNavigationButtons
		// sets back and forward from the tab's history.
		backButton.setEnabled(false);
		forwardButton = (ImageView) this.findViewById(ViewIds.button_forward);
		forwardButton.setEnabled(false);
		addressEdit = (UrlAddressEdit) this.findViewById(ViewIds.edit_address);
		addressEdit.setEnabled(false);
		// Routes the address field's refresh, stop and certificate taps to onRefreshClick,
		// onStopClick and onSecureClick.
		addressEdit.setListener(this);
		vaultButton = (ImageView) this.findViewById(ViewIds.button_vault);
		vaultButton.setEnabled(true);
		bookmarksButton = (ImageView) this.findViewById(ViewIds.button_bookmarks);
		bookmarksButton.setEnabled(false);
		siteOptionsButton = (ImageView) this.findViewById(ViewIds.button_site_options);
		siteOptionsButton.setEnabled(false);

		addressBarLayout = (LinearLayout) this.findViewById(ViewIds.addressBar);
		
		tabCountButton = (Button) this.findViewById(ViewIds.tab_manager);
		textZoomButton = (ImageView) this.findViewById(ViewIds.text_zoom);
		viewSourceButton = (ImageView) this.findViewById(ViewIds.view_source);
		findButton = (ImageView) this.findViewById(ViewIds.find_on_page);

		moreButton = (ImageView) this.findViewById(ViewIds.more);

		// Setup the web chrome client.
		chromeClient = new BrowserChromeClient(this);
		
		// Init tab manager.
		tabManager = new TabManager(this, chromeClient);
		// Page-count changes call onPageCountChanged, which keeps the tab button's label in step.
		tabManager.addPageCountListener(this);
		
		imageSitePatterns = ImageSitePatterns.getInstance(this);
		// Every tab gets the current image-site patterns; onActivityResult reapplies them after
		// the image manager returns RESULT_OK.
		tabManager.applyContentPolicy(imageSitePatterns);
		
		String thumbnailPath = getApplicationInfo().dataDir + "/thumb"; 
		
		// The gallery adapter takes tabManager, so the gallery can only be built after the tab
		// manager exists.
		initPageGallery();
		initListeners();
		
		// Registers for URL check callbacks; onDestroy removes the registration so the guard does
		// not keep calling a destroyed activity.
		UrlGuard.addListener(this);

		// Process the intent from the Android system.
		Intent intent = getIntent();
		String startPage = null;
		
		// Restores the tab from a previous instance when it has a favicon, using its getProgress()
		// value as the tab position. Otherwise, with more than one page, position 1 is selected,
		// since position 0 is the start-page slot. Only when neither holds is a start page fetched
		// for handleIntent to open.
		if (currentTab != null && currentTab.hasFavicon())
		{
			// Restore the previously active tab.
			selectTab(currentTab.getProgress());
		}
		else if (tabManager.getPageCount() > 1)
		{
			selectTab(1);
		}
		else
		{
			// Start with default browser page.
			startPage = PreferenceStore.getString(this, "PREF_BROWSER_START_PAGE");
		}
		
		// handleIntent opens startPage only in the branches where the intent names no URL, so an
		// intent carrying a URL wins over the start page.
		handleIntent(intent, startPage);

		// Register to listen for preference changes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// onDestroy unregisters the same listener.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Clear auth credentials from webView when the browser is launched.
		WebViewDatabase db = WebViewDatabase.getInstance(this);
		// Saved HTTP authentication usernames and passwords are cleared on every launch.
		db.clearHttpAuthUsernamePassword();

		// Configure the UI based on the selected options from preferences.
		updateToolbar();
		// Relies on a tab having been selected above, because it reads currentTab without a null
		// check.
		updateNavigationButtons();

		if (this.tabManager != null)
		{
			// Pushes the initial page count so the tab button shows a number before any change
			// event arrives.
			onPageCountChanged(tabManager.getPageCount());
		}
		
		// Registered on the layout that updateToolbar has just rebuilt, because updateToolbar
		// replaces addressBarLayout with a new view.
		addressBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new UrlAddressLayoutListener(this));

		// Tells the find bar whether a hardware keyboard is showing, so it can handle the soft
		// keyboard through the input method manager.
		boolean hardKeyboardVisible = (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		findBar = new FindBarController(this, imm, hardKeyboardVisible);
		findBar.hide();
		
		// Favicons are stored in the app-private "icons" directory.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Checks the license on every resume; checkLicenseIfNeeded returns early once a key is
		// known or the license is initialized.
		checkLicenseIfNeeded(this);
		
		// Reopens the analytics session that onPause closed.
		FlurryWrapper.loadFlurryClass(this.getPackageName());
		FlurryWrapper.startSession(this);
		
		// Skipped when the activity is finishing, for example after a refused EULA.
		if (!isFinishing())
		{
			// Without a vault login the vault shows as locked and a login starts, with
			// DeferredInitRunnable passed to the helper; with a login the vault shows unlocked and
			// its site list is refreshed.
			if (!LastPassHelper.isLoggedIn())
			{
				onVaultLocked();
				
				LastPassHelper.login(this, new DeferredInitRunnable(this));
			}
			else
			{
				onVaultUnlocked();

				LastPassHelper.refreshSites(this);
			}
			
			// Resumes the web view that onPause paused.
			if (currentTab instanceof SecureBrowserTab)
				((SecureBrowserTab)currentTab).resumeWebView();

			updateNavigationButtons();
		}
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Toolbar capacity depends on the screen width, so the bar is rebuilt after rotation or a
		// size change.
		updateToolbar();
	}

	@Override
	public void onDestroy()
	{
		FlurryWrapper.endSession(this);
		UrlGuard.removeListener(this);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		if (currentTab instanceof SecureBrowserTab)
			((SecureBrowserTab)currentTab).pauseWebView();

		FlurryWrapper.endSession(this);
	}

	/**
	 * Rebuilds the toolbar row: it works out how many preference-chosen buttons fit the physical
	 * width, creates buttons only for those, and lays out navigation buttons, then the address
	 * field, then the rest. Buttons that do not fit appear instead in the options menu through
	 * onPrepareOptionsMenu.
	 */
	void updateToolbar()
	{
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int maxToolbarPortrait;
		int maxToolbarLandscape;
		// Width in inches. For example, 800 px at 240 dpi is 3.33 in, giving (int)6.67 - 3 = 3
		// slots; any width of 3 in or less gets 3.
		float reportedWidth = metrics.widthPixels / (float) metrics.densityDpi;
		
		if (reportedWidth > 3.0f)
			maxToolbarPortrait = (int)(2 * reportedWidth) - 3;
		else
			maxToolbarPortrait = 3; 
			
		// In landscape the slot count is taken from the height and scaled by the aspect ratio. For
		// 800x480 at 240 dpi the height is 2 in, giving 3 slots, scaled to (int)(3 * 800 / 480 +
		// 0.25) = 5, which beats the 3 from the width, so 5 buttons fit.
		if (metrics.widthPixels > metrics.heightPixels)
		{
			float reportedHeight = metrics.heightPixels / (float) metrics.densityDpi;
			if (reportedHeight > 3.0f)
				maxToolbarLandscape = (int) (2 * reportedHeight) - 3;
			else
				maxToolbarLandscape = 3; 
			
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			int maxToolbarLandscapeScaled = (int) (maxToolbarLandscape * (float)screenWidth / screenHeight + 0.25f);
			
			if (maxToolbarLandscapeScaled > maxToolbarPortrait)
				maxToolbarPortrait = maxToolbarLandscapeScaled;
		}
		
		// Before 3.0 a hardware menu key is assumed; on 3.x none is assumed; from 4.0 the system
		// is asked.
		boolean hasPermanentMenuKey;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			hasPermanentMenuKey = true;
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			hasPermanentMenuKey = false;
		else
			hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		
		// If we don't have a hardware menu key on Android 3.0+, make room for an on-screen one.
		if (!hasPermanentMenuKey && maxToolbarPortrait > 3)
		{
			// Frees one slot for the on-screen more button added at the end; the guard keeps at
			// least 3 slots.
			maxToolbarPortrait--;
		}
		
		// Retrieve an array of the buttons we want to show based on what the user selected 
		List<ToolbarItem> items = new ToolbarItemStore(this, false).getItems();

		// Only the first maxToolbarPortrait preference items get buttons, so the rest are missing
		// from buttonMap and addToolbarItem skips them.
		Set<ToolbarItem> itemSet = new HashSet<ToolbarItem>();
		int i = 0;
		for (ToolbarItem item : items)
		{
			if (i++ >= maxToolbarPortrait)
				break;
			itemSet.add(item);
		}
		Map<String, ToolbarButton> buttonMap = createToolbarItems(itemSet);
		
		// Views can have only one parent, so the old bar is removed and emptied before its
		// children, the buttons and the address field, are added to a new row inserted at the top
		// of browserLayout.
		browserLayout.removeView(addressBarLayout);
		addressBarLayout.removeAllViews();
		addressBarLayout = new LinearLayout(this);

		addressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		browserLayout.addView(addressBarLayout, 0);

		// Navigation items go left of the address field, back-flagged ones first; only the very
		// first navigation item gets no left margin.
		boolean startedNavigation = false;
		for (ToolbarItem item : items)
		{
			if (item.isBack() && item.isNavigation())
			{
				addToolbarItem(buttonMap.get(item.getKey()), !startedNavigation);
				startedNavigation = true;
			}
		}

		for (ToolbarItem item : items)
		{
			if (!item.isBack() && item.isNavigation())
			{
				addToolbarItem(buttonMap.get(item.getKey()), !startedNavigation);
				startedNavigation = true;
			}
		}
		
		// Width 0 with weight 1 lets the address field take whatever width the fixed-size buttons
		// leave.
		LinearLayout.LayoutParams addressBarLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// A 1/40 inch gap separates the field from the navigation buttons, for example 8 px at 320
		// dpi.
		if (startedNavigation) // There was something that triggered navigation.
			addressBarLP.leftMargin = displayMetrics.densityDpi / 40; // .025 inches
		addressBarLayout.addView(addressEdit, addressBarLP);
		
		// Non-navigation items follow the address field, again back-flagged ones first.
		for (ToolbarItem item : items)
		{
			if (item.isBack() && !item.isNavigation())
			{
				addToolbarItem(buttonMap.get(item.getKey()), false);
			}
		}
		
		for (ToolbarItem item : items)
		{
			if (!item.isBack() && !item.isNavigation())
			{
				addToolbarItem(buttonMap.get(item.getKey()), false);
			}
		}

		// Without a hardware menu key the more button is always placed last, using the slot
		// reserved above.
		if (!hasPermanentMenuKey)
			addToolbarView(moreButton, false);
	}
	
	/**
	 * Maps preference keys to ToolbarButtons. The numeric argument is the menu id handled in
	 * handleMenuItem (1003 back, 1004 forward, 1009 tabs, 1010 zoom, 1013 find, 1012 source);
	 * bookmarks, site options and vault pass 0, which addToolbarMenuItem turns into submenus or
	 * the vault login item. Unknown keys get no entry.
	 */
	private Map<String, ToolbarButton> createToolbarItems(Collection<ToolbarItem> items)
	{
		Map<String, ToolbarButton> map = new HashMap<String, ToolbarButton>();
		
		for (ToolbarItem item : items)
		{
			String key = item.getKey();
			if (key.equals("PREF_TOOLBAR_BACK"))
			{
				map.put(key, new ToolbarButton(this, backButton, 1003, DrawableIds.btn_back, DrawableIds.btn_browser_back_normal, item));
			}
			else if (key.equals("PREF_TOOLBAR_FORWARD"))
			{
				map.put(key, new ToolbarButton(this, forwardButton, 1004, DrawableIds.btn_forward, DrawableIds.btn_browser_forward_normal, item));
			}
			else if (key.equals("PREF_TOOLBAR_TABS"))
			{
				map.put(key, new ToolbarButton(this, tabCountButton, 1009, DrawableIds.btn_switch, item));
			}
			else if (key.equals("PREF_TOOLBAR_BOOKMARKS"))
			{
				map.put(key, new ToolbarButton(this, bookmarksButton, 0, DrawableIds.btn_bookmarks, item));
			}
			else if (key.equals("PREF_TOOLBAR_TEXT_ZOOM"))
			{
				map.put(key, new ToolbarButton(this, textZoomButton, 1010, DrawableIds.btn_text_size, item));
			}
			else if (key.equals("PREF_TOOLBAR_FIND"))
			{
				map.put(key, new ToolbarButton(this, findButton, 1013, DrawableIds.btn_find_on_page, item));
			}
			else if (key.equals("PREF_TOOLBAR_SITE_OPTIONS"))
			{
				map.put(key, new ToolbarButton(this, siteOptionsButton, 0, DrawableIds.btn_siteoptions, item));
			}
			else if (key.equals("PREF_TOOLBAR_VAULT"))
			{
				// When password management is off, the vault key gets no button, so it appears
				// neither in the toolbar nor in the menu.
				if (isPasswordMgmtEnabled())
				{
					map.put(key, new ToolbarButton(this, vaultButton, 0, 0, item));
				}
			}
			else if (key.equals("PREF_TOOLBAR_VIEW_SOURCE"))
			{
				map.put(key, new ToolbarButton(this, viewSourceButton, 1012, DrawableIds.btn_view_source, item));
			}
		}
		
		return map;
	}
	
	/**
	 * A null item comes from keys left out by createToolbarItems and is skipped.
	 */
	private void addToolbarItem(ToolbarButton item, boolean first)
	{
		if (item != null)
		{
			addToolbarView(item.view, first);
		}
	}
	
	private void addToolbarView(View view, boolean first) 
	{
		if (view != null)
		{
			// Square buttons 1/5 inch wide, for example 64 px at 320 dpi, with a 1/40 inch left
			// margin except on the first one.
			int buttonWidth = displayMetrics.densityDpi / 5;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					buttonWidth, buttonWidth);
			lp.gravity = Gravity.CENTER_VERTICAL;
			if (!first)
				lp.leftMargin = displayMetrics.densityDpi / 40;
			addressBarLayout.addView(view, lp);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// 2341 is the EULA dialog id passed to showDialog in onCreate; any other id gets no
		// dialog.
		if (id == 2341)
		{
			return EulaHelper.createEulaDialog(this);
		}
		
		return null;
	}

	/*
	 * Reload the active tab.
	 */
	public static void reloadCurrentTab()
	{
		// Does nothing when no tab has been selected.
		if (currentTab != null)
			currentTab.reload();
	}

	public static void clearAppData()
	{
		try
		{
			// Runs the package manager's clear command for this package in a shell process; any
			// exception is swallowed, so the caller learns nothing about the outcome.
			Runtime.getRuntime().exec("pm clear com.obdator.secureweb");
		}
		catch (Exception e)
		{
			
		}
	}
	
	public void onMore(View view)
	{		
		openOptionsMenu();
	}
	
	public void onManageTabs(View view)
	{
		toggleTabGallery();
	}

	private void initPageGallery()
	{
		pageGallery = (Gallery) this.findViewById(ViewIds.gallery_pages);
		// Black at alpha 128 of 255, so the page shows through the thumbnail strip at half
		// opacity.
		pageGallery.setBackgroundColor(Color.argb(128, 0, 0, 0));

		thumbnailAdapter = new BrowserThumbnailAdapter(this, this, tabManager);
		pageGallery.setAdapter(thumbnailAdapter);
		// Tapping a thumbnail selects that tab position, with position 0 opening a new start-page
		// tab as selectTab defines.
		pageGallery.setOnItemClickListener(new TabItemClickListener(this));
	}

	private void initListeners()
	{
		backButton.setOnClickListener(new NavigateBackClickListener(this));
		forwardButton.setOnClickListener(new NavigateForwardClickListener(this));
		
		addressEdit.setEnabled(true);
		addressEdit.setOnKeyListener(new UrlBarKeyListener(this));
		addressEdit.setOnFocusChangeListener(new UrlBarFocusListener(this));
		
		// The tab button's long-click and context-menu listeners set here are replaced further
		// down, because a view keeps only one listener of each kind.
		tabCountButton.setOnLongClickListener(new OpenContextMenuLongClickListener(this));
		tabCountButton.setOnCreateContextMenuListener(new TabManagementMenuListener(this));
		
		moreButton.setOnCreateContextMenuListener(new MenuPrepareContextListener(this));
		moreButton.setOnClickListener(new OpenContextMenuClickListener2(this));

		// progressBar is first assigned here, so onPageStarted, onPageFinished and selectTab
		// depend on initListeners having run.
		progressBar = (ProgressBar) this.findViewById(ViewIds.progress_url);
		
		vaultButton.setEnabled(true);
		vaultButton.setOnClickListener(new VaultClickListener(this));
		vaultButton.setOnLongClickListener(new VaultLongClickListener(this));
		vaultButton.setOnCreateContextMenuListener(new VaultContextMenuCreator(this));
		
		tabCountButton.setEnabled(true);
		tabCountButton.setOnClickListener(new RefreshClickListener(this));
		tabCountButton.setOnLongClickListener(new ContextMenuLongClickListener(this));
		tabCountButton.setOnCreateContextMenuListener(new TabManagementMenuListener2(this));

		bookmarksButton.setEnabled(true);
		bookmarksButton.setOnClickListener(new BookmarksClickListener(this));
		bookmarksButton.setOnLongClickListener(new LongClickContextMenuListener(this));
		bookmarksButton.setOnCreateContextMenuListener(new BookmarksContextMenuListener(this));

		siteOptionsButton.setEnabled(true);
		siteOptionsButton.setOnClickListener(new OpenContextMenuClickListener(this));
		siteOptionsButton.setOnCreateContextMenuListener(new SiteOptionsMenuListener(this));
	}
	
	/*
	 * Validates address and assigns with http:// if necessary.
	 */
	protected String resolveUrl(String url)
	{
		String resolvedUrl = "about:blank";
		
		if (url.startsWith("/"))
		{
			File localFile = new File(url);			
			// Absolute paths are allowed only when the file exists and lies outside the app's data
			// directory.
			if (localFile.exists() && !isInsideAppData(localFile))
				resolvedUrl = "file://" + url;
		}
		else if (url.startsWith("file:"))
		{
			String path = Uri.parse(url).getPath();
			// file: URLs are checked on their decoded path, so a file URL into the app's data
			// directory also becomes about:blank.
			if (path != null && !isInsideAppData(new File(path)))
				resolvedUrl = url;
		}
		else if (!url.startsWith("http:") && !url.startsWith("https:"))
		{
			// Text with a dot or slash and no space, or any text containing "about:", is treated
			// as an address; everything else is a search query.
			if (((url.contains(".") || url.contains("/")) && !url.contains(" ")) || url.contains("about:"))
				resolvedUrl = URLUtil.guessUrl(url);
			else
				// Search using the configured search provider.
				resolvedUrl = buildSearchUrl(url);
		}
		else
		{
			resolvedUrl = url;
		}
		
		return resolvedUrl;
	}

	private boolean isInsideAppData(File file)
	{
		try
		{
			// Canonical paths resolve ".." and symbolic links, so "/sdcard/../data/..." is
			// compared by where it really points.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as ".../appdata2" from matching
			// ".../appdata".
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		}
		catch (IOException e)
		{
			// When the path cannot be resolved the file counts as inside, which makes resolveUrl
			// fall back to about:blank.
			return true;
		}
	}
	
	final void toggleTabGallery()
	{
		// Thumbnails are refreshed even when the gallery will not toggle.
		thumbnailAdapter.notifyDataSetChanged();

		// The gallery toggles only with more than one page, since position 0 is the start-page
		// slot.
		if (tabManager.getPageCount() > 1)
		{
			if (pageGallery.getVisibility() == View.GONE)
				pageGallery.setVisibility(View.VISIBLE);
			else
				pageGallery.setVisibility(View.GONE);
		}
	}

	final void openVault()
	{
		Intent intent = new Intent(this, ActivitySiteManager.class);
		intent.putExtra("VAULT", true);
		// Request code 5 brings back a chosen URL, which onActivityResult opens in the current tab
		// or a new one.
		this.startActivityForResult(intent, 5);
	}
	
	void addSiteOptionsItems(Menu menu)
	{
		menu.add(0, 101, 0, BrowserStrings.refresh);
		menu.add(0, 301, 0, BrowserStrings.browser_save_as_bookmark);
		menu.add(0, 302, 0, BrowserStrings.browser_share_page);
		// The set-start-page entry is hidden when the start page was set by the SDK.
		if (!PreferenceStore.getBoolean(this, "PREF_BROWSER_START_PAGE_SET_BY_SDK"))
			menu.add(0, 303, 0, BrowserStrings.browser_set_start_page);
	}
	
	void addBookmarkItems(Menu menu)
	{
		menu.add(0, 301, 0, BrowserStrings.browser_save_as_bookmark);
		menu.add(0, 201, 0, BrowserStrings.browser_bookmarks);
		menu.add(0, 202, 0, BrowserStrings.browser_history);
		menu.add(0, 105, 0, BrowserStrings.browser_clear_history);
	}

	void addVaultItems(Menu menu)
	{
		if (LastPassHelper.isLoggedIn())
		{
			// Before API 11 the vault entry goes above the autofill entries, from API 11 below
			// them. currentTab must hold a view, because it is cast and passed to the helper.
			if (Build.VERSION.SDK_INT < 11)
			{
				menu.add(0, 203, 0, BrowserStrings.browser_vault);
			}
			
			LastPassHelper.addAutofillMenus(this, (WebView)currentTab.getView(), menu);
			
			if (Build.VERSION.SDK_INT >= 11)
			{
				menu.add(0, 203, 0, BrowserStrings.browser_vault);
			}
			
			menu.add(0, 104, 0, BrowserStrings.logout);
		}
		else 
		{
			menu.add(0, 203, 0, BrowserStrings.browser_vault);			
		}
	}
	
	/**
	 * Adds a menu entry only for buttons that did not fit in the toolbar. A zero menu id means a
	 * submenu kind: the vault shows its submenu when unlocked and a login item (1011) when locked,
	 * while site options and bookmarks use their submenus with item.height as the icon. Any other
	 * id becomes a plain item.
	 */
	private void addToolbarMenuItem(Menu menu, String key, ToolbarButton item)
	{
		if (item != null && !isInToolbar(item.view))
		{
			if (item.width == 0)
			{
				String label = item.control.getLabel();
				if (item.view == vaultButton)
				{
					if (vaultUnlocked)
					{
						SubMenu subMenu = menu.addSubMenu(label);
						addVaultItems(subMenu);
						subMenu.setIcon(DrawableIds.btn_vault_on);
					}
					else
					{
						addMenuItem(menu, 1011, label, DrawableIds.btn_vault_off, true);
					}
				}
				else if (item.view == siteOptionsButton)
				{
					SubMenu subMenu = menu.addSubMenu(label);
					addSiteOptionsItems(subMenu);
					subMenu.setIcon(item.height);
				}
				else if (item.view == bookmarksButton)
				{
					SubMenu subMenu = menu.addSubMenu(label);
					addBookmarkItems(subMenu);
					subMenu.setIcon(item.height);
				}
			}
			else
			{
				// Back and forward menu items mirror the enabled state of their toolbar buttons,
				// which updateNavigationButtons keeps current.
				boolean enabled = true;
				if (item.width == 1003)
				{
					enabled = backButton.isEnabled();
				}
				else if (item.width == 1004)
				{
					enabled = forwardButton.isEnabled();
				}
				
				addMenuItem(menu, item.width, item.control.getLabel(), item.getLayoutHeight(), enabled);
			}
		}
	}
	
	private void addMenuItem(Menu menu, int id, String label, int iconId, boolean enabled)
	{
		MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, label);
		// The string-label form sets an icon only for ids above zero; block images passes 0 and
		// gets none.
		if (iconId > 0)
			item.setIcon(iconId);
		item.setEnabled(enabled);
	}
	
	private void addMenuItem(Menu menu, int id, int labelId, int iconId, boolean enabled)
	{
		MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, labelId);
		if (iconId != 0)
			item.setIcon(iconId);
		item.setEnabled(enabled);
	}

	/**
	 * Rebuilds the whole menu on every opening, so entries follow the current toolbar. The order
	 * is settings, block images, overflowed toolbar items in store order, help, about. Returning
	 * false while a custom view fills the screen keeps the menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean status = true;
		
		super.onPrepareOptionsMenu(menu);
		
		if (customViewContainer.getVisibility() != View.VISIBLE)
		{
			menu.clear();
			
			addMenuItem(menu, 1008, BrowserStrings.settings, DrawableIds.btn_settings, true);
			addMenuItem(menu, 1014, BrowserStrings.block_images, 0, true);
			
			ToolbarItemStore store = new ToolbarItemStore(this, true);
			List<ToolbarItem> items = store.getItems();
			Map<String, ToolbarButton> itemMap = createToolbarItems(items);

			for (ToolbarItem item : items)
			{
				String key = item.getKey();
				ToolbarButton toolbarButton = itemMap.get(key);
				addToolbarMenuItem(menu, key, toolbarButton);
			}
			
			addMenuItem(menu, 1007, BrowserStrings.help, DrawableIds.btn_help, true);
			addMenuItem(menu, 1001, BrowserStrings.about, DrawableIds.btn_about, true);
		}
		else
		{
			status = false;
		}
		
		return status;
	}

	/**
	 * Compares by identity against the children of the current toolbar row, so a button counts
	 * only while updateToolbar has placed it there.
	 */
	private boolean isInToolbar(View view)
	{
		boolean inToolbar = false;
		
		int numChildren = addressBarLayout.getChildCount();
		for (int n = 0; n < numChildren; ++n)
		{
			if (view == addressBarLayout.getChildAt(n))
			{
				inToolbar = true;
				break;
			}
		}
		
		return inToolbar;
	}

	/*
	 * Invoke appropriate handler when a menu option is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Context fallback is allowed here; handleContextItem calls back with fallback disabled,
		// so the two never recurse more than once.
		return handleMenuItem(item, true);
	}
	
	private boolean handleMenuItem(MenuItem item, boolean allowContextFallback)
	{
		// A null view casts without error and fails the instanceof test, so nothing is handled for
		// a tab without a view; currentTab itself must not be null.
		WebView webView = (WebView)currentTab.getView();
		if (webView instanceof WebView)
		{
			switch (item.getItemId())
			{
				case 1001: // about
					Intent aboutIntent = new Intent(ActivitySecureWebMain.this, ActivitySecureWebAbout.class);
					startActivity(aboutIntent);
					break;

				case 1003: // back
					currentTab.goBack();
					break;

				case 1009: // tabs
					toggleTabGallery();
					break;

				case 1008: // settings
					Intent mainIntent = new Intent(ActivitySecureWebMain.this, ActivityBrowserPreferences.class);
					startActivityForResult(mainIntent, 4);
					break;
					
				case 1004: // forward
					currentTab.goForward();
					break;
					
				case 1010: // text zoom
					showTextZoomDialog(this);
					break;
					
				case 1012: // view source
					openViewSource();
					break;

				case 1013: // find on page
					startFind();
					break;

				case 1014: // image manager
					Intent contentIntent = new Intent(this, ImageManagerActivity.class);
					startActivityForResult(contentIntent, 3);
					break;
					
				case 1007: // help
					// Help opens in a new tab at the help base URL plus this path.
					openUrlInNewTab(ActivitySecureWebMain.getHelpUrl(this) + "android/SecureWeb/index.htm");
					break;

				case 1011: // vault login
					// The page reload runs only once the vault is unlocked.
					if (!LastPassHelper.isLoggedIn())
					{
						LastPassHelper.runWhenUnlocked(this, new ReloadPageRunnable(this), null);
					}
					break;

				default:
					// Ids not handled here, such as bookmark, history or tab-closing items, go to
					// handleContextItem with its fallback turned off.
					if (allowContextFallback)
						handleContextItem(item, false);
			}
		}

		// The result always comes from the base class, whatever branch ran.
		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed()
	{
		// goBack returning false means there was no history to go back through, so the default
		// handling runs.
		if (currentTab == null || !currentTab.goBack())
		{
			super.onBackPressed();
		}
	}

	public void onTextZoom(View view)
	{
		showTextZoomDialog(this);
	}

	public void onViewSource(View view)
	{
		openViewSource();
	}

	private void openViewSource()
	{
		WebView webView = (WebView)currentTab.getView();
		if (webView instanceof WebView)
		{
			// The page's current URL is handed to the source viewer as the "url" extra.
			String url = webView.getUrl();

			Intent intent = new Intent(this, ViewUrlContents.class);
			intent.putExtra("url", url);
			this.startActivity(intent);
		}
	}
	
	public void onFind(View view)
	{
		if (findBar.isVisible())
			findBar.close();
		else
			startFind();
	}
	
	private void startFind()
	{
		View view = currentTab.getView();
		// Starts only when the tab shows a WebView and the bar is not already open, so repeated
		// taps do not attach twice.
		if (view instanceof WebView && !findBar.isVisible())
		{
			FlurryWrapper.logEvent("Find");
			findBar.attach((WebView)view);
		}
	}

	/**
	 * Builds a borderless zoom dialog whose seek bar and label show the current tab's text zoom.
	 * The dismiss listener receives the web view and the starting percent.
	 */
	private static void showTextZoomDialog(Activity activity)
	{
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(LayoutIds.dialog_text_zoom, null);
		
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WebView webView = (currentTab == null) ? null : (WebView)currentTab.getView();

		// 0 means no web view, and then the dialog is never shown.
		int percent = getTextZoomPercent(webView);
		if (percent != 0) // zoom is supported
		{
			TextView zoomPercent = (TextView)layout.findViewById(ViewIds.text_zoom_percent);
			
			String percentFormat = activity.getString(BrowserStrings.percent);
			zoomPercent.setText(String.format(percentFormat, percent));
			
			SeekBar zoomBar = (SeekBar)layout.findViewById(ViewIds.text_zoom_bar);
			// From 4.0 the bar runs 0 to 35 in 5% steps, 25% to 200% (100% is index 15); before
			// that it has five steps, 0 to 4.
			zoomBar.setMax(getTextZoomMax());
			zoomBar.setProgress(percentToTextZoomIndex(percent));
			zoomBar.setOnSeekBarChangeListener(new TextZoomSeekBarListener(percentFormat, zoomPercent));

			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new TextZoomDismissListener(webView, percent));
			dialog.show();
		}
	}

	/**
	 * Returns the web view's text zoom in percent, or 0 when there is no web view; callers take 0
	 * as zoom unsupported.
	 */
	static int getTextZoomPercent(WebView webView)
	{
		int percent = 0;
		
		if (webView != null)
		{
			WebSettings settings = webView.getSettings();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				percent = settings.getTextZoom();
			}
			else
			{
				// Before 4.0 only the five TextSize steps exist, so the percent comes from the
				// fixed table in textSizeToPercent.
				percent = textSizeToPercent(settings.getTextSize());
			}
		}
		else
		{
			SecureLog.debug("getCurrentTextZoom called with no current web page displayed");
		}
		
		return percent;
	}

	/**
	 * SMALLEST 25, SMALLER 50, LARGER 150, LARGEST 200, and any other value, NORMAL included, 100.
	 */
	private static int textSizeToPercent(WebSettings.TextSize textSize)
	{
		return (textSize == WebSettings.TextSize.SMALLEST) ? 25 : (textSize == WebSettings.TextSize.SMALLER) ? 50 : (textSize == WebSettings.TextSize.LARGER) ? 150 : (textSize == WebSettings.TextSize.LARGEST) ? 200 : 100;
	}

	static WebSettings.TextSize indexToTextSize(int textZoomIndex)
	{
		WebSettings.TextSize textSize;
		switch (textZoomIndex)
		{
			case 0: textSize = WebSettings.TextSize.SMALLEST; break;
			case 1: textSize = WebSettings.TextSize.SMALLER; break;
			case 3: textSize = WebSettings.TextSize.LARGER; break;
			case 4: textSize = WebSettings.TextSize.LARGEST; break;
			// Index 2 and any index outside 0 to 4 give NORMAL.
			default: textSize = WebSettings.TextSize.NORMAL;
		}
		return textSize;
	}

	static int textZoomIndexToPercent(int textZoomIndex)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// For example index 0 gives 25 and index 35 gives 200.
			return 25 + 5*textZoomIndex;
		}
		else
		{
			// Same table as textSizeToPercent, by index: 0 gives 25, 2 gives 100, 4 gives 200.
			return (textZoomIndex == 0) ? 25 : (textZoomIndex == 1) ? 50 : (textZoomIndex == 3) ? 150 : (textZoomIndex == 4) ? 200 : 100;
		}
	}

	private static int percentToTextZoomIndex(int currentZoom)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Integer division rounds down: 112% gives (112 - 25) / 5 = 17, which maps back to
			// 110%.
			return (currentZoom - 25) / 5;
		}
		else
		{
			// Thresholds round down to the nearest step: 120% gives index 2 (NORMAL), 175% gives
			// index 3.
			return (currentZoom < 50) ? 0 : (currentZoom < 100) ? 1 : (currentZoom < 150) ? 2 : (currentZoom < 200) ? 3 : 4;
		}
	}

	/**
	 * Maximum seek-bar index, matching the ranges used by the two conversions above.
	 */
	private static int getTextZoomMax() 
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 35 : 4;
	}

	/**
	 * Back mirrors canGoBack() and forward mirrors canGoForward() of the current tab, so a tab must be
	 * selected. The options menu is invalidated only when a state actually changed;
	 * invalidateOptionsMenu exists only from 3.0.
	 */
	final void updateNavigationButtons()
	{
		boolean needToUpdateOptionsMenu = false;
		
		if (currentTab.canGoBack())
		{
			if (!backButton.isEnabled())
			{
				backButton.setEnabled(true);
				needToUpdateOptionsMenu = true;
			}
		}
		else
		{
			if (backButton.isEnabled())
			{
				backButton.setEnabled(false);
				needToUpdateOptionsMenu = true;
			}
		}

		if (currentTab.canGoForward())
		{
			if (!forwardButton.isEnabled())
			{
				forwardButton.setEnabled(true);
				needToUpdateOptionsMenu = true;
			}
		}
		else
		{
			if (forwardButton.isEnabled())
			{
				forwardButton.setEnabled(false);
				needToUpdateOptionsMenu = true;
			}
		}

		if (needToUpdateOptionsMenu && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
	}

	/**
	 * Read by addToolbarMenuItem to choose between the vault submenu and the single login item.
	 */
	private boolean vaultUnlocked = false;
	
	/**
	 * From 3.0 the menu is invalidated so the vault entries are rebuilt with the new state.
	 */
	public void onVaultUnlocked()
	{
		vaultButton.setImageResource(DrawableIds.btn_vault_on);
		vaultUnlocked = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
	}

	public void onVaultLocked()
	{
		vaultButton.setImageResource(DrawableIds.btn_vault_off);
		vaultUnlocked = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Passing no start page means a repeated launch without a URL opens no extra tab.
		this.handleIntent(intent, null);
	}
	
	void handleIntent(Intent intent, String startPage)
	{
		String url = "";
    	String action = intent.getAction();
    	
		if (Intent.ACTION_SEARCH.equals(action))
		{
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			url = resolveUrl(query);
			openUrlInNewTab(url);
		}
		else if (Intent.ACTION_VIEW.equals(action))
		{
			// Without data the URL stays "", which is then opened.
			if (intent.getDataString() != null)
			{
				url = resolveUrl(intent.getDataString());
			}
			
			// A "redirect" extra reuses the current secure tab instead of adding one.
			boolean redirect = intent.hasExtra("redirect");
			if (redirect && this.currentTab instanceof SecureBrowserTab)
			{
				SecureBrowserTab tab = (SecureBrowserTab)this.currentTab;
				tab.loadUrl(url);
			}
			else
			{
				openUrlInNewTab(url);
			}
		}
		else if (Intent.ACTION_WEB_SEARCH.equals(action))
		{
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			// Web-search queries skip resolveUrl, so even text that looks like an address is
			// searched.
			url = buildSearchUrl(query);
			openUrlInNewTab(url);
		}
		else if (Intent.ACTION_SEND.equals(action))
		{
			url = intent.getStringExtra(Intent.EXTRA_TEXT);
			// The match is case-sensitive and must be at the very start; other shared text falls
			// back to the start page when one is given.
			if (url != null && (url.indexOf("http://") == 0 || url.indexOf("https://") == 0))
			{
				openUrlInNewTab(url);
			}
			else if (startPage != null)
			{
				openUrlInNewTab(startPage);
			}
		}
		else
		{
			if (isPasswordMgmtEnabled())
			{
				// The "aid" extra is kept for the vault helper only while password management is
				// on.
				String aid = intent.getStringExtra("aid");
				if (aid != null)
				{
					LastPassHelper.setPendingAccountId(aid);
				}
			}

			// SDK-mode launches close every tab first, so only the tab opened next remains besides
			// slot 0.
			if (intent.getBooleanExtra("inSdkMode", false))
				closeAllTabs();

			// A vault site (LastPassSiteEntry.openInBrowser) comes with its address in "url".
			if (intent.getStringExtra("url") != null)
				openUrlInNewTab(resolveUrl(intent.getStringExtra("url")));
			else if (startPage != null)
				openUrlInNewTab(startPage);
		}
	}
	
	/**
	 * Position 0 is a start-page slot that opens a new tab rather than selecting one. A position
	 * past the end opens the start page when at most two pages exist and otherwise wraps to 1; for
	 * example, with 4 pages, closing the tab at 3 selects 4, which wraps to 1.
	 */
	public void selectTab(int position)
	{
		// Check for special case where we select a Start Page.
		if (position == 0)
		{
			openUrlInNewTab(PreferenceStore.getString(this, "PREF_BROWSER_START_PAGE"));
		}
		else
		{
		
			int numPages = tabManager.getPageCount();
			if (position >= numPages)
			{
				if (tabManager.getPageCount() <= 2)
				{	
					openUrlInNewTab(PreferenceStore.getString(this, "PREF_BROWSER_START_PAGE"));
					return;
				}
				else
				{
					position = 1;
				}
			}
			// The selected tab becomes currentTab even when its view is not a WebView; the
			// web-view layout steps below run only when it is.
			currentTab = tabManager.selectPage(position);

			if (currentTab.getView() instanceof WebView)
			{
				WebView newWebView = (WebView)currentTab.getView();

				if (newWebView != null)
				{
					// Add the newly active tab to the view layout.
					webViewContainer.removeAllViewsInLayout();

					// The web view fills the container, and overlay scrollbars take no width from
					// the page.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					newWebView.setLayoutParams(lp);
					newWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					newWebView.setVerticalScrollbarOverlay(true);

					webViewContainer.addView(newWebView);

					// Update the address edit view to reflect the current URL.
					addressEdit.setText(currentTab.getUrl());

					// Registration lets a long press on the page reach onCreateContextMenu.
					registerForContextMenu(newWebView);
					newWebView.requestFocus();
				}

				// Reset the progress bar in the reopened tab.
				this.progressBar.setProgress(0);
				// The progress bar is reset and the back and forward buttons are updated for the
				// newly shown tab.
				this.updateNavigationButtons();
			}

			SecureLog.debug("Switched to active tab: " + currentTab.getOriginalUrl());
		}
	}

	void openUrlInNewTab(String url)
	{
		tabManager.openNewTab(url);
		// The new tab is appended, so it sits at the last index, count - 1.
		selectTab(tabManager.getPageCount() - 1);
		thumbnailAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLowMemory()
	{
		SecureLog.warn("onLowMemory");
		FlurryWrapper.logEvent("Low Memory");
		
		// All tabs but slot 0 are closed to free memory.
		closeAllTabs();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 1 and 2 are file uploads, 4 settings, 3 the image manager, 5 the site
		// manager.
		if (requestCode == 1)
		{
			if (this.fileUploadHandler != null)
			{
				fileUploadHandler.onActivityResult(requestCode, resultCode, data);
			}
		}
		else if (requestCode == 4) // settings
		{
			// The toolbar is rebuilt and reported only when settings flag that it may have
			// changed.
			if (data != null && data.getBooleanExtra("TOOLBAR_MAY_HAVE_CHANGED", false))
			{
				logToolbarSettings(true);
				updateToolbar();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();
			}
		}
		else if (requestCode == 3) // image manager
		{
			if (resultCode == RESULT_OK)
			{
				imageSitePatterns = ImageSitePatterns.getInstance(this);
				tabManager.applyContentPolicy(imageSitePatterns);
			}
		}
		else if (requestCode == 5) // site manager
		{
			if (resultCode == RESULT_OK && data != null)
			{
				String url = data.getStringExtra("url");
				boolean newTab = data.getBooleanExtra("inNewTab", false);
				if (url != null)
				{
					// The URL opens in a new tab when asked or when the current tab is not a
					// secure tab; otherwise it replaces the current page.
					if (newTab || !(currentTab instanceof SecureBrowserTab))
					{
						openUrlInNewTab(url);
					}
					else
					{
						SecureBrowserTab tab = (SecureBrowserTab)currentTab;
						tab.loadUrl(url);
					}
				}
			}			
		}
		else if (requestCode == 2)
		{
			if (this.fileUploadHandler != null)
			{
				this.fileUploadHandler.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Reports which toolbar buttons are switched on, as their key names without "PREF_TOOLBAR_",
	 * sorted and space-joined, for example "BACK FIND TABS", along with whether the report follows
	 * a settings change.
	 */
	@SuppressWarnings("boxing")
	private void logToolbarSettings(boolean afterSettings)
	{
		Map<String, String> params = new HashMap<String, String>();
		List<String> icons = new ArrayList<String>();
		
		for (String key : ToolbarItemStore.defaultKeys)
		{
			// 13 is the length of "PREF_TOOLBAR_"; the length check drops a key that is only the
			// prefix.
			if (PreferenceStore.getBoolean(this, key) && key.startsWith("PREF_TOOLBAR_") && key.length() > 13)
				icons.add(key.substring(13));
		}
		
		// Sorting makes the same set of buttons report the same string whatever the order of the
		// keys.
		Collections.sort(icons);
		
		StringBuilder sb = new StringBuilder();
		
		for (String icon : icons)
		{
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(icon);
		}
		
		params.put("displayed", sb.toString());
		params.put("changed", Boolean.toString(afterSettings));
		
		FlurryWrapper.logEventWithParams("Toolbar Settings", params);
	}
	
	/**
	 * Shows the new URL, the stop icon and the progress bar while a page loads.
	 */
	public void onPageStarted(WebView w, String url)
	{
		addressEdit.setText(url);
		addressEdit.showStopIcon();
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets progress, shows the final URL selected, and saves the open tabs except for
	 * about:blank or an empty URL. Then it refreshes thumbnails, trims tab memory, autofills when
	 * password management is on, resets an open find bar, and sets the refresh icon from the
	 * current tab's certificate.
	 */
	public void onPageFinished(WebView w, SecureBrowserTab currentTab2, String url)
	{
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);

		this.updateNavigationButtons();

		addressEdit.setText(url);
		addressEdit.selectAll();
		w.requestFocus();

		// Save the page list after it's loaded so it's persisted the next time the browser is opened.
		if (url.compareToIgnoreCase("about:blank") != 0  && url.compareTo("") != 0) // Avoid saving core pages.
			tabManager.saveOpenPages();

		thumbnailAdapter.notifyDataSetChanged();
		
		// Runs after saving, so the tab list is persisted before tabManager trims memory.
		tabManager.optimizeMemory();
		
		if (isPasswordMgmtEnabled())
			LastPassHelper.autofillPage(this, w);
		
		this.updateNavigationButtons();
		if (findBar.isVisible())
			findBar.reset();
		addressEdit.showRefreshIcon(currentTab.hasCertificate());
	}

	public static String getHelpUrl(Context context)
	{
		// Fills the host into the help_base_url string resource.
		return String.format(context.getString(BrowserStrings.help_base_url), "help.example");
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		WebView webView = (WebView)currentTab.getView();
		// A tab can lose its view, for example after memory trimming; the current page is fetched
		// again and its entry reloaded to get a web view.
		if (webView == null)
		{
			currentTab = tabManager.getCurrentPage();
			if (currentTab.getView() == null)
			{
				currentTab.loadEntry(true, chromeClient);
				webView = (WebView)currentTab.getView();
			}
		}
		
		if (webView != null)
		{
			WebView.HitTestResult result = webView.getHitTestResult();
			if (result != null) 
			{
				// Links get a header with the link URL and an open-in-new-tab item (id 1).
				if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)
				{
					menu.setHeaderTitle(result.getExtra());
					menu.add(Menu.NONE, 1, Menu.NONE, BrowserStrings.browser_open_in_new_tab);
				}
				else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
				{
					if (currentTab instanceof SecureBrowserTab)
					{
						SecureBrowserTab tab = (SecureBrowserTab)currentTab;
							
						// Download image (id 358) is offered only when the tab allows content.
						if (tab.isContentAllowed())
						{
							menu.add(Menu.NONE, 358, Menu.NONE, BrowserStrings.browser_download_image);
							SecureLog.debug("Allowing image downloads in general");
						}
						else
						{
							SecureLog.debug("Disallowing image downloads in general");
						}
					}
				} 
				
			}
	
			// The vault helper may add basic-auth entries; onContextMenuClosed cancels them.
			if (isPasswordMgmtEnabled())
			{
				LastPassHelper.addBasicAuthMenu(this, menu, webView);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// A null item is reported as unhandled.
		if (item == null)
			return false;
		else
			return this.handleContextItem(item, true);
	}

	/**
	 * Handles context and overflow menu ids. Open-in-new-tab runs first; then the vault autofill
	 * gets the item, and only when it does not consume it are the ids below checked. Unknown
	 * nonzero ids go to handleMenuItem when fallback is allowed, and the base class supplies the
	 * final result.
	 */
	private boolean handleContextItem(MenuItem item, boolean allowFallback)
	{
		boolean success = true;

		WebView webView = (WebView)currentTab.getView();
		WebView myWebView = webView instanceof WebView ? (WebView)webView : null;
		
		if (item.getItemId() == 1) // open in new tab
		{
			WebView.HitTestResult result = myWebView.getHitTestResult();
			if (result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) 
			{
				String url = result.getExtra();

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// A synthesized view intent without the redirect extra, so handleIntent resolves
				// the link and always opens it in a new tab.
				handleIntent(intent, null);
				thumbnailAdapter.notifyDataSetChanged();
			}
		}

		if (!isPasswordMgmtEnabled() || !LastPassHelper.onAutofillItemSelected(this, myWebView, item))
		{
			if (item.getItemId() == 103)
			{
				LastPassHelper.runWhenUnlocked(this, new RefreshPageRunnable(this), null);
			}
			else if (item.getItemId() == 104) // logout
			{
				LastPassHelper.logout(this);
				
				onVaultLocked();
			}
			else if (item.getItemId() == 101) // refresh
			{
				if (myWebView != null)
				{
					String url = addressEdit.getText().toString();
					// Refresh reloads whatever is in the address field with the same
					// address-or-search rule as resolveUrl, minus the file checks: "example.org"
					// goes to guessUrl, "news today" becomes a search.
					if ((url.contains(".") && !url.contains(" ")) || url.contains("about:"))
					{
						if (!url.startsWith("http"))
							url = URLUtil.guessUrl(url);
						myWebView.loadUrl(url);
					}
					else
						// Search using the configured search provider.
						myWebView.loadUrl(buildSearchUrl(url));
				}

				hideKeyboard(myWebView);
			}
			else if (item.getItemId() == 201) // bookmarks
			{
				Intent intent = new Intent(this, ActivitySiteManager.class);
				intent.putExtra("BOOKMARKS", true);
				this.startActivityForResult(intent, 5);
			}
			else if (item.getItemId() == 202) // history
			{
				Intent intent = new Intent(this, ActivitySiteManager.class);
				intent.putExtra("HISTORY", true);
				this.startActivityForResult(intent, 5);
			}
			else if (item.getItemId() == 105) // clear history
			{
				SiteManager.clearHistory(this);
			}
			else if (item.getItemId() == 203) // vault
			{
				Intent intent = new Intent(this, ActivitySiteManager.class);
				intent.putExtra("VAULT", true);
				this.startActivityForResult(intent, 5);
			}
			else if (item.getItemId() == 301) // save as bookmark
			{
				BookmarkDialog dialog = new BookmarkDialog(ActivitySecureWebMain.this, currentTab.getOriginalUrl(), currentTab.getUrl(), currentTab.getTitle(), currentTab.getFavicon(), true);
				dialog.showDialog();
			}
			else if (item.getItemId() == 302) // share page
			{
				SiteManager.shareSite(this, currentTab.getOriginalUrl(), currentTab.getUrl());
			}
			else if (item.getItemId() == 303) // set start page
			{
				// The start page becomes the tab's current URL, as opposed to its original one.
				PreferenceStore.putString(this, "PREF_BROWSER_START_PAGE", currentTab.getUrl());
			}
			else if (item.getItemId() == 402) // open start page
			{
				openUrlInNewTab(PreferenceStore.getString(this, "PREF_BROWSER_START_PAGE"));
			}
			else if (item.getItemId() == 403) // close tab
			{
				// getProgress() gives the tab's position; the neighbour is selected before the
				// close so a tab is always current.
				int position = currentTab.getProgress();
				
				selectTab(position + 1);
				tabManager.closePage(position);
	
				updateNavigationButtons();
				thumbnailAdapter.notifyDataSetChanged();
			}
			else if (item.getItemId() == 404) // close all tabs
			{
				closeAllTabs();
			}
			else if (item.getItemId() == 358) // download image
			{
				WebView.HitTestResult result = myWebView.getHitTestResult();
				if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE)
				{
					String url = result.getExtra();
					
					if (currentTab instanceof SecureBrowserTab)
					{
						SecureBrowserTab tab = (SecureBrowserTab)currentTab;
		
						// The download starts only when the URL is not suppressed by the
						// image-site patterns.
						if (!imageSitePatterns.isSuppressed(url))
							tab.startDownload(url);
					}
				}
			}
			else if (item.getItemId() != 0 && allowFallback)
			{
				handleMenuItem(item, false);
			}
		
			// Runs for every id that autofill did not consume, including those handled above.
			success = super.onOptionsItemSelected(item);
		}
		
		return success;
	}

	/**
	 * Repeats select-neighbour-then-close count - 1 times, for example 3 times for 4 pages,
	 * leaving slot 0.
	 */
	private void closeAllTabs()
	{
		for (int n = tabManager.getPageCount() - 1; n > 0; --n)
		{
			int position = currentTab.getProgress();
			
			selectTab(position + 1);
			tabManager.closePage(position);
		}
		
		updateNavigationButtons();
		thumbnailAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onContextMenuClosed(Menu menu)
	{
		if (isPasswordMgmtEnabled())
			LastPassHelper.cancelBasicAuth(this, menu);
	}
	
	public static void hideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the view passed in, so the view must be attached to a window
		// for the keyboard to hide.
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Visible only while a custom view covers the browser; onPrepareOptionsMenu and the back key
	 * check it.
	 */
	FrameLayout customViewContainer;
	View customView;
	/**
	 * Must be told when the custom view is hidden; hideCustomView calls it.
	 */
	WebChromeClient.CustomViewCallback customViewCallback;
	LinearLayout browserLayout;
	ProgressBar progressBar;
	ImageView backButton;
	ImageView forwardButton;
	UrlAddressEdit addressEdit;
	private ImageView vaultButton;
	private Button tabCountButton = null;
	private ImageView moreButton = null;
	private ImageView bookmarksButton;
	private ImageView siteOptionsButton;
	private ImageView textZoomButton = null;
	private ImageView viewSourceButton = null;
	private ImageView findButton = null;
	/**
	 * Created at the end of onCreate and hidden there; onFind and onPageFinished read it.
	 */
	private FindBarController findBar = null;
	/**
	 * Replaced after the image manager returns RESULT_OK; the download path checks URLs against
	 * it.
	 */
	private ImageSitePatterns imageSitePatterns = null;
	
	/**
	 * Removes the custom view and notifies its callback, then shows the browser again and puts the
	 * current web view back into its container. customView and customViewCallback must already be
	 * set.
	 */
	final void hideCustomView()
	{
		customView.setVisibility(View.GONE);
		customViewContainer.removeView(customView);
		customView = null;
		customViewContainer.setVisibility(View.GONE);
		customViewCallback.onCustomViewHidden();
		browserLayout.setVisibility(View.VISIBLE);
		
		if (currentTab.getView() instanceof WebView)
		{
			WebView newWebView = (WebView)currentTab.getView();
			if (newWebView != null)
			{
				webViewContainer.addView(newWebView);
				addressEdit.setText(currentTab.getUrl());
				registerForContextMenu(newWebView);
				newWebView.requestFocus();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
		        // Back first leaves a custom view. Otherwise, unless goBack() is true, it hides
		        // the tab gallery, starts the vault session timer, and closes the current tab
		        // after moving to its neighbour.
		        if (customViewContainer.getVisibility() == View.VISIBLE)
		        {
		        	this.hideCustomView();
		        }
		        else if (!currentTab.goBack())
		        {
		        	if (pageGallery.getVisibility() == View.VISIBLE)
		        		pageGallery.setVisibility(View.GONE);
	
		        	if (isPasswordMgmtEnabled())
		        		LastPassHelper.startSessionTimer();
	
		    		// getProgress() serves as the tab position for select-then-close, the same way
		    		// as in handleContextItem.
		    		int position = currentTab.getProgress();
					
					selectTab(position + 1);
					tabManager.closePage(position);

					// After the tab closes, the key still goes to the default handling.
					handled = super.onKeyDown(keyCode, event);
		        }
				break;
	
			default:
				handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// A user-agent change pauses every page, then the current secure tab is reselected at its
		// own position so its web view is attached again.
		if (key.equals("PREF_BROWSER_USER_AGENT"))
		{
			tabManager.pauseAllPages();
			
			if (currentTab instanceof SecureBrowserTab)
			{
				int position = currentTab.getProgress();
				selectTab(position);
			}
		}
		else if (key.equals("PREF_BROWSER_FULL_SCREEN"))
		{
			if (PreferenceStore.getBoolean(this, "PREF_BROWSER_FULL_SCREEN"))
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else if (currentTab != null)
		{
			// The remaining settings are applied to the current tab only, and only when a tab
			// exists.
			if (key.equals("PREF_BROWSER_ENABLE_JAVASCRIPT"))
			{
				if (currentTab instanceof SecureBrowserTab)
					((SecureBrowserTab)currentTab).setJavaScriptEnabled(PreferenceStore.getBoolean(this, key));
			}
			else if (key.equals("PREF_BROWSER_ALLOW_JAVASCRIPT_OPEN_WINDOWS"))
			{
				currentTab.setJavaScriptOpenWindows(PreferenceStore.getBoolean(this, key));
			}
			else if (key.equals("PREF_BROWSER_SAVE_FORM_DATA"))
			{
				currentTab.setSaveFormData(PreferenceStore.getBoolean(this, key));
			}
			else if (key.equals("PREF_BROWSER_ENABLE_GEOLOCATION"))
			{
				currentTab.setGeolocation(PreferenceStore.getBoolean(this, key));
			}
			else if (key.equals("PREF_ENABLE_APP_CACHE"))
			{
				currentTab.setAppCache(PreferenceStore.getBoolean(this, key));
			}
		}
	}

	/**
	 * Builds a search URL from the preferred provider, with safe search on unless the criteria
	 * equal "Off" exactly. Providers containing "google", "yahoo" or "bing" get their own query
	 * formats; any other provider string has the encoded query appended directly, so it must end
	 * where the query belongs.
	 */
	String buildSearchUrl(String query)
	{
		String q = "";
		String searchProvider = PreferenceStore.getString(this, "PREF_BROWSER_SEARCH_PROVIDER");

		String searchCriteria = PreferenceStore.getString(this, "PREF_BROWSER_SAFE_SEARCH_CRITERIA");
		boolean safeSearch = !searchCriteria.equals("Off");
		
		try
		{
			if (searchProvider.contains("google"))
			{
				if (safeSearch)
				{
					q = URLEncoder.encode(query, "UTF-8");
					
					// For example "cats & dogs" becomes provider + "#safe=strict&q=cats+%26+dogs".
					q = searchProvider + "#safe=strict&q=" + q;
				}
				else
				{
					q = URLEncoder.encode(query, "UTF-8");
					
					q = searchProvider + "#q=" + q;
				}
			}
			else if (searchProvider.contains("yahoo"))
			{
				if (safeSearch)
				{
					q = URLEncoder.encode(query, "UTF-8");
	
					// The safe form adds vm=r after the p parameter.
					q = searchProvider + "?p=" + q + "&vm=r";
				}
				else
				{
					q = URLEncoder.encode(query, "UTF-8");
	
					q = searchProvider + "?p=" + q;
				}
			}
			else if (searchProvider.contains("bing"))
			{
				if (safeSearch)
				{
					q = URLEncoder.encode(query, "UTF-8");
	
					// The safe form adds adlt=strict after the q parameter.
					q = searchProvider + "?q=" + q + "&adlt=strict";
				}
				else
				{
					q = URLEncoder.encode(query, "UTF-8");
	
					q = searchProvider + "?q=" + q;
				}
			}
			else
			{
				q = URLEncoder.encode(query, "UTF-8");
				q = searchProvider + q;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch would return the bare
			// provider only if encoding failed.
			q = searchProvider;
		}
		
		return q;
	}

	@Override
	public boolean onUrlAllowed(String url, ThreatType threat)
	{
		// Every URL the guard reports as allowed is accepted.
		return true;
	}
	
	@Override
	public void onUrlBlocked(String url, ThreatType threat)
	{
		SecureLog.warn("Blocking: " + url);
		BlockedUrlRunnable runnable = new BlockedUrlRunnable(this, url, threat);
		// Handling of the blocked URL is posted through getHandler() as a runnable rather than run
		// inside the callback.
		this.getHandler().post(runnable);
	}
	
	/**
	 * A URL counts only when none of its categories is blocked for the given reason; an empty
	 * category array counts.
	 */
	@Override
	public boolean onUrlChecked(String url, ThreatType threat, UrlCategory[] navCategories, int reason)
	{
		boolean isConsidered = true;
		for (int n = 0; n < navCategories.length; ++n)
		{
			if (CategoryManager.isCategoryBlocked(this, navCategories[n].getId(), reason))
			{ 
				isConsidered = false;
				break;
			}
		}
		
		return isConsidered;
	}
	
	public int getCollapsedHeight()
	{
		// For example a 1280 px tall screen gives 384 - 5 = 379.
		return this.getThirtyPercentHeight() - 5;
	}

	public int getMinSideSixtyPercent()
	{
		// Uses the shorter side so the value is the same in either orientation, for example
		// 720x1280 gives 432.
		if (cachedWidth == -1)
		{
			int deviceHeight = displayMetrics.heightPixels;
			int deviceWidth = displayMetrics.widthPixels;
			if (deviceWidth > deviceHeight)
			{
				// use the shorter side
				deviceWidth = displayMetrics.heightPixels;
				deviceHeight = displayMetrics.widthPixels;
			}
			
				
			// The product is truncated toward zero by intValue.
			cachedWidth = Float.valueOf(deviceWidth * Float.valueOf("0.6")).intValue();
			
		}
			
		return cachedWidth;
	}

	public int getThirtyPercentHeight()
	{
		if (cachedHeight == -1)
		{
			int deviceHeight = displayMetrics.heightPixels;
			int deviceWidth = displayMetrics.widthPixels;
			// Both branches leave deviceHeight at heightPixels, so the result is 30% of the height
			// captured in onCreate, for example 384 for 1280.
			if (deviceWidth > deviceHeight)
			{
				deviceHeight = displayMetrics.heightPixels;
				deviceWidth = displayMetrics.heightPixels;
			}
			
			cachedHeight = Float.valueOf(deviceHeight * Float.valueOf("0.3")).intValue();
		}
		
		return cachedHeight;
	}
	
	@Override
	public void onPageCountChanged(int count)
	{
		if (tabCountButton != null)
		{
			// The label leaves out the start-page slot, so 3 pages show "2", and 0 shows an empty
			// label.
			tabCountButton.setText(count > 0 ? Integer.toString(count-1) : "");
		}
	}
	
	@Override
	public void onRefreshClick()
	{
		if (currentTab != null)
		{
			// The refresh tap clears the current tab's history.
			currentTab.clearHistory();
			
		}
	}
	
	@Override
	public void onStopClick()
	{
		if (currentTab != null)
		{
			currentTab.stopLoading();
			
		}
	}
	
	@Override
	public void onSecureClick()
	{
		if (currentTab instanceof SecureBrowserTab)
		{
			SecureBrowserTab tab = (SecureBrowserTab)currentTab;
			
			// The dialog appears only for a secure tab that holds a certificate.
			SslCertificate cert = tab.getCertificate();
			if (cert != null)
			{
				Resources resources = getResources();
				StringBuilder sb = new StringBuilder();
				sb.append(resources.getString(BrowserStrings.certificate_issued_to));
				sb.append(' ');
				sb.append(cert.getIssuedTo().getCName());
				sb.append('\n');
				sb.append(resources.getString(BrowserStrings.certificate_issued_by));
				sb.append(' ');
				sb.append(cert.getIssuedBy().getCName());
				sb.append('\n');
				sb.append(resources.getString(BrowserStrings.certificate_valid_from));
				sb.append(' ');
				sb.append(cert.getValidNotBeforeDate());
				sb.append('\n');
				sb.append(resources.getString(BrowserStrings.certificate_valid_to));
				sb.append(' ');
				sb.append(cert.getValidNotAfterDate());
				
				// The "not all secure" line is added when the tab reports no pending navigation.
				if (!tab.isNavigationPending())
				{
					sb.append('\n');
					sb.append(resources.getString(BrowserStrings.not_all_secure));
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog dialog = builder.create();
				dialog.setTitle(resources.getString(BrowserStrings.certificate_title));
				dialog.setMessage(sb.toString());
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}

	/**
	 * Checked by checkLicenseIfNeeded; while it is empty the device may still need activation.
	 */
	static String licenseKey = "";

	/**
	 * The key code fetched by DeviceActivationTask, kept between the check in the background and
	 * its result on the UI thread.
	 */
	static String pendingKeyCode = null;
	
	private static boolean isJapaneseLocale(Context context)
	{
		String locale = context.getResources().getConfiguration().locale.toString();
		// Locale strings such as "ja_JP" start with "ja"; the "jp" prefix is also accepted.
		return locale.startsWith("jp") || locale.startsWith("ja");
	}
	
	public static void checkLicenseIfNeeded(Context context)
	{
		if (!mdmBrowser)
		{
			// Activation runs only outside MDM builds, in a Japanese locale, with no key in
			// memory, before the license is initialized, and after the EULA has been accepted.
			if (isJapaneseLocale(context) && TextUtils.isEmpty(licenseKey) && 
				!PreferenceStore.getBooleanOr(context, "PREF_LICENSE_INITIALIZED", false) && 
				PreferenceStore.getBooleanOr(context, "PREF_EULA_ACCEPTED", false))
			{
				// The task is executed asynchronously with the persisted device id.
				DeviceActivationTask task = new DeviceActivationTask(context, getDeviceIdentifier(context));
				task.execute();
			}
		}
	}

	public static void showLicenseKeyDialog(Context context, String licenseKey)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		EditText edittext = new EditText(context);
		
		TextView textview = new TextView(context);
		LinearLayout linearlayout = new LinearLayout(context);
		ScrollView scrollview = new ScrollView(context);

		textview.setTextColor(Color.WHITE);
		textview.setTextSize(18);
		textview.setPadding(40, 40, 40, 80);
		
		textview.setText(BrowserStrings.browser_license_key_detail);

		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.addView(textview);
		linearlayout.addView(edittext);

		InputFilter[] FilterArray = new InputFilter[1];
		// Input is capped at 24 characters and typed in capitals.
		FilterArray[0] = new InputFilter.LengthFilter(24);
		edittext.setPadding(40, 40, 0, 40);
		edittext.setFilters(FilterArray);
		edittext.setHint(BrowserStrings.browser_license_key_hint);
		edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edittext.addTextChangedListener(new LicenseKeyTextWatcher());
		
		if (!TextUtils.isEmpty(licenseKey))
			edittext.setText(licenseKey);
		
		scrollview.addView(linearlayout);
		alert.setView(scrollview);
		// The dialog cannot be cancelled, so it closes through its positive button.
		alert.setCancelable(false);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle(BrowserStrings.browser_license_key_title);
		// The positive button's listener gets the edit field so it can read the entered key.
		alert.setPositiveButton(BrowserStrings.browser_license_key_button_text, new SaveEditedUrlListener(context, edittext));
		
		// Any exception thrown while showing the dialog is ignored.
		try
		{
			alert.show();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Returns the response body or the marker "NetworkError" or "UnexpectedError", which
	 * parseLicenseResponse passes on as the result. The device identifier is sent both as guid
	 * and as deviceId.
	 */
	static String checkLicenseKey(Context context, String key)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		
		String guid = null;
		String deviceId = null;
		String kc = null;
		String myversion = null;
		String osversion = null;
		String loc = null;
		String lang = null;
		
		JSONObject jsonRequest = new JSONObject();
		JSONObject authRequest = new JSONObject();
		// Stays "NetworkError" unless the post completes.
		String jsonResponse = "NetworkError";
		
		try
		{
			deviceId = getDeviceIdentifier(context);
			guid = deviceId;
			kc = key;
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			myversion = pInfo.versionName;
	        lang = Locale.getDefault().getLanguage();
	        loc = Locale.getDefault().getISO3Country();
	        // The SDK level is sent as a decimal string.
	        osversion = Build.VERSION.SDK_INT + "";

			authRequest.put("guid", guid);
			authRequest.put("deviceId", deviceId);
			authRequest.put("kc", kc);
			authRequest.put("myversion", myversion);
			authRequest.put("osversion", osversion);
			authRequest.put("loc", loc);
			authRequest.put("lang", lang);
			// The request body has the form {"authRequest":{...}} with the seven fields above.
			jsonRequest.put("authRequest", authRequest);

			// The server comes from PREF_LICENSE_SVR, with a default address when the preference
			// is missing.
			String baseUrl = String.format("%s/StradaSvc/CheckLicense?apiKey=%s", PreferenceStore.getStringOr(context, "PREF_LICENSE_SVR", "https://license.example"), "YOUR_API_KEY");
			HttpClient2 client = new HttpClient2();
			
			jsonResponse = client.post(baseUrl, headers, jsonRequest.toString()).asString();
		}
		catch (com.obdator.security.browser.NetworkException e)
		{
			// Every network, server, response and keycode failure maps to the same "NetworkError"
			// marker.
			jsonResponse = "NetworkError";
		}
		catch (com.obdator.security.browser.ServerException e)
		{
			jsonResponse = "NetworkError";
		}
		catch (com.obdator.security.browser.ResponseException e)
		{
			jsonResponse = "NetworkError";
		}
		catch (com.obdator.security.browser.KeycodeException e)
		{
			jsonResponse = "NetworkError";
		}
		catch (JSONException e)
		{
			// JSON building and package lookup failures map to "UnexpectedError".
			jsonResponse = "UnexpectedError";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			jsonResponse = "UnexpectedError";
		}
		
		return jsonResponse;
	}
	
	/**
	 * Returns null when the license is valid, otherwise a marker: "ExpiredKey" when status is 0
	 * and daysleft is below 1, "DisabledKey" for status 3, "InvalidKey" for anything else (a
	 * missing Result reads as status -1). Text that is not JSON throws JSONException to the
	 * caller.
	 */
	static String parseLicenseResponse(Context context, String response) throws JSONException
	{
		String alertTitle = "";
		// checkLicenseKey's error markers are results already, not JSON.
		if ("NetworkError".equals(response) || "UnexpectedError".equals(response))
			return response;
		JSONObject json = new JSONObject(response);
		
		if (json != null)
		{
			int status = -1;
			int daysleft = 0;
	
			JSONObject Result = json.optJSONObject("Result");
			JSONObject License = json.optJSONObject("License");
			
			if (License != null)
				daysleft = License.optInt("daysleft");
				
			if (Result != null)
				status = Result.optInt("status");
			
			// For example
			// {"Result":{"status":0},"License":{"daysleft":30,"module":[{"name":"pwmgmt","type":"Y"}]}}
			// turns on password management and returns null.
			if (daysleft > 0 && status == 0)
			{
				if (License != null)
				{
					JSONArray modules = License.optJSONArray("module");
					
					if (modules != null)
					{
						int len = modules.length();
						for (int i = 0; i < len; i++)
						{
							alertTitle = "UnexpectedError";
							
							try
							{
								// Names and types are compared ignoring case; a module entry that
								// is not an object ends parsing with "UnexpectedError".
								if ("pwmgmt".equalsIgnoreCase(modules.getJSONObject(i).optString("name")))
								{
									if ("y".equalsIgnoreCase(modules.getJSONObject(i).optString("type")))
									{
										PreferenceStore.putBoolean(context, "PREF_PASSWDMGMT_ENABLED", true);
									}
								}
							}
							catch (JSONException ex)
							{
								return alertTitle;
							}
						}
					}
				}
				
				alertTitle = null;
			}
			else
			{
				if (daysleft < 1 && status == 0)
				{
					alertTitle = "ExpiredKey";
				}
				else if (status == 3)
				{
					alertTitle = "DisabledKey";
				}
				else
				{
					alertTitle = "InvalidKey";
				}
			}
		}
		else
		{
			alertTitle = "UnexpectedError";
		}
		
		return alertTitle;
	}

	/**
	 * Returns the stored id, or builds one once and persists it, so later calls return the same
	 * value.
	 */
	static String getDeviceIdentifier(Context context) 
	{
		String deviceId = getStoredDeviceId(context);

		if (TextUtils.isEmpty(deviceId))
		{
			final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String tmDevice = null;
			String tmSerial;
			String androidId;
			try
			{
				// A SecurityException from the telephony calls switches the serial to the hardware
				// serial; a device id read before the exception is kept.
				tmDevice = tm.getDeviceId();
				
				tmSerial = tm.getSimSerialNumber();
			}
			catch (SecurityException e)
			{
				// Fall back to the hardware serial number.
				tmSerial = getSerialNumber();
			}

			androidId = Settings.Secure.getString(context.getContentResolver(),
										 Settings.Secure.ANDROID_ID); 

			// Nulls become empty strings so hashCode can be called on each.
			tmDevice = (tmDevice == null ? "" : tmDevice);
			tmSerial = (tmSerial == null ? "" : tmSerial);
			androidId = (androidId == null ? "" : androidId); 

			// The high 64 bits come from the Android ID's hash and the low 64 from the device id's
			// hash shifted up, OR-ed with the serial's hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());

			deviceId = deviceUuid.toString();
			// When every hash is zero the UUID is all zeros, and a random UUID is used instead.
			if (deviceId.equals("00000000-0000-0000-0000-000000000000")) 
				deviceId = UUID.randomUUID().toString();
			  
			storeDeviceId(context, deviceId);
		}  

		return deviceId;
	}  
	
	/**
	 * May return null: it tries the ril serial on Samsung devices, then Build.SERIAL through
	 * reflection, then the ro.serialno property, then the ril serial again, ignoring exceptions at
	 * each step.
	 */
	static String getSerialNumber() 
	{
		String serial = null;
		if (Build.MANUFACTURER != null && 
				Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("samsung"))
		{
			serial = getRilSerialNumber();
		}

		if (TextUtils.isEmpty(serial))
		{
			try 
			{
		    	Field f = Build.class.getField("SERIAL");
		    	serial = (String)f.get(null);
			} 
			catch (Exception e)
			{
			}
			if (TextUtils.isEmpty(serial))
			{
				try 
				{
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
			    	serial = (String)get.invoke(c, "ro.serialno");
					if (serial == null)
						serial = getRilSerialNumber();
				}
				catch (Exception e)
			    {
			    }
			}
		}   
		return serial;
	}  
	
	  /**
	   * Reads the ril.serialnumber system property through reflection; the invoke target is
	   * ignored because get is static. An all-zero or missing value becomes null.
	   */
	  private static String getRilSerialNumber() 
	  {
			String serial = null;
			try 
			{
				Class<?> c = Class.forName("android.os.SystemProperties");
			    Method get = c.getMethod("get", String.class);
			    serial = (String)get.invoke(c, "ril.serialnumber");
				if (isAllZeros(serial))
					serial = null;
			} 
			catch (Exception e)
			{
			}
			return serial;
	  }

	  /**
	   * Null, empty and strings of only '0' all count as zeros.
	   */
	  private static boolean isAllZeros(String serial)
	  {
		  if (serial != null)
		  {
			  for (int n = 0; n < serial.length(); ++n)
			  {
				  if (serial.charAt(n) != '0')
					  return false;
			  }
		  }
		  return true;
	  }
	  
	/**
	 * The id is kept in PREF_LICENSE_DEVICE_ID; an empty string means none has been stored yet.
	 */
	private static String getStoredDeviceId(Context context) 
	{
		return PreferenceStore.getStringOr(context, "PREF_LICENSE_DEVICE_ID", "");
	}

	private static void storeDeviceId(Context context, String deviceId) 
	{
		PreferenceStore.putString(context, "PREF_LICENSE_DEVICE_ID", deviceId);
	}

}
