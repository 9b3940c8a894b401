/*
 * Runs the antivirus screen, which shows one of four views: the protection status, scan progress,
 * quarantine progress or the scan results. refreshState picks the view from the scan engine's
 * running state, the quarantine manager's state and the static showingResults flag. Scans start
 * through ScanService and quarantines through QuarantineManager, with this activity registered as
 * the listener for both. Listener callbacks store progress in fields and post runnables to the
 * activity's handler, and those runnables update the views. Uninstalling a quarantined app uses a
 * handshake on the static uninstallLock: the quarantine thread blocks until onActivityResult or
 * onResume signals that the system uninstall screen has returned.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.ProtectionIntentService;
import com.obdator.engine.QuarantineListener;
import com.obdator.engine.QuarantineManager;
import com.obdator.engine.QuarantineRecord;
import com.obdator.engine.ScanEngineApi;
import com.obdator.engine.ScanPhase;
import com.obdator.engine.ScannerListener;
import com.obdator.security.CustomLayouts.AntivirusBand;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.CustomLayouts.ButtonBar;
import com.obdator.security.CustomLayouts.StatusBand;
import com.obdator.security.complete.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for clicks, for quarantine events and for scan engine events. onResume and
 * startScanNow register it for scan events, and onPause unregisters it.
 */
public class NewAvProtectionActivity extends SecureActivity
        implements View.OnClickListener, QuarantineListener, ScannerListener {
    /**
     * Static, so it is shared by every instance of this activity. A later instance's onResume can
     * therefore wake a quarantine thread that began waiting while an earlier instance was shown.
     */
    private static Object uninstallLock = new Object();
    /**
     * The wait condition, guarded by uninstallLock. onItemQuarantined sets it to false before it
     * launches the uninstall screen, notifyMonitor sets it to true, and the waiting loop exits
     * only once it is true.
     */
    private static boolean uninstallReturned = false;

    ProgressBar progressBar;

    TextView progressText;

    private TextView progressTitle;

    private Button cancelScanButton;

    /**
     * Static, so it keeps its value across instances. cancelScan and the intent action 3 set it to
     * true, and the back key clears it. Once no scan or quarantine is running, refreshState shows
     * the results view while it is true and the status view when it is false.
     */
    static boolean showingResults = false;

    /**
     * Written by the scan and quarantine callbacks just before they post statusRunnable or
     * completeRunnable, which then display it.
     */
    String statusMessage;

    /**
     * Percent value from 0 to 100. startScanNow and quarantineAll reset it to 0, onPhase copies
     * the engine's percent, and the scan-complete onProgress sets it to 100.
     */
    int progress;

    /**
     * The item whose quarantine failed. onItemError stores it before it posts
     * quarantineFailedRunnable.
     */
    MalwareFoundItem pendingItem;

    /**
     * The result code that onFinished passes on to progressRunnable.
     */
    int pendingCode;

    private final View.OnClickListener backClickListener =
            new AvProtectionBackOrFinishClickListener(this);

    private Object pauseLock = new Object();

    /**
     * startScanNow clears it, and onPhase sets it when the scan is canceled.
     */
    boolean updateFlag = false;

    /**
     * onItemError blocks on this monitor until another thread calls notify on it.
     */
    Object quarantineLock = new Object();

    /**
     * Holds the retry decision that onItemError returns. It is reset to true before each wait, so
     * it stays true unless something changes it before the notify.
     */
    boolean quarantineRetry = true;

    /**
     * Posted by onFinished when a quarantine run ends.
     */
    private Runnable progressRunnable = new QuarantineCompleteRunnable(this);

    /**
     * Posted by onItemError to show the failure prompt on the handler's thread.
     */
    private Runnable quarantineFailedRunnable =
            new QuarantineFailedDialogRunnable(this);

    /**
     * Posted after every onPhase callback to push statusMessage and progress into the views.
     */
    private Runnable statusRunnable = new AvProgressUpdateRunnable(this);

    /**
     * Posted by the engine progress callback that marks the scan as done.
     */
    private Runnable completeRunnable = new ScanCompleteRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBands and initButtonBar look views up in this layout, so they must run after
        // setContentView.
        setContentView(R.layout.new_antivirus_main);
        initBands();
        initButtonBar();

        // hookup progress views
        this.progressBar =
                (ProgressBar)findViewById(R.id.antivirusProgressBar);
        this.progressText =
                (TextView)findViewById(R.id.antivirusProgressText);
        this.progressTitle =
                (TextView)findViewById(R.id.antivirusProgressTitle);
        this.cancelScanButton =
                (Button)findViewById(R.id.antivirusCancelScanButton);

        findViewById(R.id.avMainScanButton).setOnClickListener(
                new AvProtectionScanClickListener(this));
        findViewById(R.id.avMainRescanButton).setOnClickListener(
                new AvProtectionRescanClickListener(this));
        this.cancelScanButton.setOnClickListener(
                new AvProtectionRefreshClickListener(this));
        findViewById(R.id.avMainRemoveThreatsButton).setOnClickListener(
                new AvProtectionQuarantineClickListener(this));
        findViewById(R.id.avMainViewThreatsButton).setOnClickListener(
                new AvProtectionStartClickListener(this));
        findViewById(R.id.avMainFixButton).setOnClickListener(
                createLaunchListener(NewRemediationActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles any pending intent action first, so a scan or quarantine it starts is already
        // running when refreshState below picks the view.
        handleIntentAction(getIntent());
        // Makes this instance the target of quarantine callbacks again. onPause removed it.
        QuarantineManager.reportScanResult(this);
        // Re-attaches to a scan that kept running while the activity was paused, and shows its
        // cancel button again.
        if (ScanEngineApi.isRunning()) {
            this.cancelScanButton.setVisibility(View.VISIBLE);
            ScanEngineApi.addListener(this);
        }

        refreshState();
        // Wakes every quarantine thread that is waiting for the uninstall screen. Coming back to
        // the foreground is taken as that screen having returned, even if onActivityResult has not
        // arrived.
        notifyMonitor(true);
    }

    @Override
    protected void onPause() {
        // Wakes at most one thread blocked on pauseLock before the activity leaves the foreground.
        synchronized (this.pauseLock) {
            this.pauseLock.notify();
        }
        ScanEngineApi.removeListener(this);

        // Clears the quarantine listener only when this instance holds it, so a registration made
        // by another instance is left alone.
        if (QuarantineManager.getScanResult() == this) {
            QuarantineManager.reportScanResult((QuarantineListener)null);
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // quarantineFromIntent reads its lists from getIntent()
        setIntent(intent);
        // The extra is removed once it is handled. The onResume call that follows reads the same
        // intent object, so it finds no "action" and does not repeat the work.
        handleIntentAction(intent);
        super.onNewIntent(intent);
    }

    /**
     * Runs the command in the integer extra "action": 0 starts a scan, 1 quarantines every stored
     * threat, 2 quarantines the lists carried in the intent, and 3 shows the results view. Any
     * other value is ignored.
     */
    private void handleIntentAction(Intent intent) {
        if (intent != null && intent.hasExtra("action")) {
            int action = intent.getExtras().getInt("action");
            switch (action) {
                case 0:
                    this.startScanNow();
                    break;
                case 1:
                    this.quarantineAll();
                    break;
                case 2:
                    this.quarantineFromIntent();
                    break;
                case 3:
                    showingResults = true;
                    this.showScanResults();
                    break;
            }
            // Removing the extra stops later onResume calls from running the same command again.
            intent.removeExtra("action");
        }
    }

    /**
     * Only asks the engine to stop. showingResults makes refreshState show the results once the
     * engine stops running.
     */
    final void cancelScan() {
        Flurry.onEvent("Antivirus: User Canceled Scan");
        ScanEngineApi.stopScan();
        this.progressText.setText(R.string.av_cancel_requested);
        showingResults = true;
        this.refreshState();
    }

    /**
     * Hides every view group first, then shows one in priority order: a running scan wins over a
     * running quarantine, which wins over the results view, which wins over the status view.
     */
    final void refreshState() {
        this.hideAllBoxes();
        if (ScanEngineApi.isRunning()) {
            this.showScanProgress();
        }
        else if (QuarantineManager.isScanning()) {
            this.showQuarantineProgress();
        }
        else if (showingResults) {
            this.showScanResults();
        }
        else {
            this.showStatus();
        }
        this.applyBackground();
    }

    /**
     * Also hides the status band and the button bar. Each show method turns back on only the parts
     * it needs.
     */
    final void hideAllBoxes() {
        findViewById(R.id.avMainStatusBand).setVisibility(View.GONE);

        findViewById(R.id.avMainNormalBox)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainCriticalBox)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainProgressBox)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainNormalResultsBox)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainCriticalResultsAppsBox)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainCriticalResultsFilesBox)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainResultsButton)
                .setVisibility(View.GONE);
        findViewById(R.id.avMainButtonBar)
                .setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // A first back press on the results view returns to the status view instead of leaving the
        // activity. The repeat-count check stops a held key from triggering it again.
        if (showingResults && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            showingResults = false;
            this.refreshState();
            // Returning true consumes the key, so super never sees this back press.
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The status view passes true and every other view passes false. Only the crumb text changes;
     * the back icon and the listener stay the same.
     */
    private void setBreadCrumb(boolean topLevel) {
        int crumbTextId = topLevel ? R.string.av_bread_crumb
                : R.string.av_scan_bread_crumb;

        ((BreadCrumbs)findViewById(R.id.avMainTopBand))
                .setCrumb(crumbTextId, R.drawable.ic_menu_back,
                        this.backClickListener);
    }

    final void showNormalResultsById(int titleId, int detailsId) {
        this.showNormalResults(titleId, this.getString(detailsId));
    }

    final void showNormalResults(int titleId, String detailsText) {
        ((TextView)findViewById(R.id.avMainNormalResultsTitle)).setText(titleId);
        ((TextView)findViewById(R.id.avMainNormalResultsDetails))
                .setText(detailsText);
    }

    private void showLastScanRes(int paramId) {
        this.showLastScan(this.getString(paramId));
    }

    private void showLastScan(String param) {
        ((AntivirusBand)findViewById(R.id.avMainLastScanBand)).setTexts(
                this.getString(R.string.av_last_scan_label), param);
    }

    /**
     * Returns 1 when the band is flagged and 0 otherwise, so callers can add the result to an
     * issue count, as showStatus does for scheduleIssues.
     */
    private int setBandState(int bandId, boolean flagged,
            CalloutColor flagColor) {
        AntivirusBand band = (AntivirusBand)findViewById(bandId);
        band.setSafeState(flagged, flagColor);
        return flagged ? 1 : 0;
    }

    private void initBands() {

        // Starts the last-scan band at "never". showStatus replaces it when a last_scan time is
        // stored.
        this.showLastScanRes(R.string.av_never);
        this.setBandState(R.id.avMainLastScanBand, false, null);

        ((AntivirusBand)findViewById(R.id.avMainShieldsBand)).setTextResources(
                R.string.av_shields_label, R.string.on, R.string.off);

        ((AntivirusBand)findViewById(R.id.avMainAutoUpdateBand))
                .setTextResources(R.string.av_auto_update_label, R.string.on,
                        R.string.off);
        ((AntivirusBand)findViewById(R.id.avMainUnksrcBand)).setTextResources(
                R.string.av_unksrc_label, R.string.av_safe, R.string.av_unsafe);

        ((AntivirusBand)findViewById(R.id.avMainUsbdbgBand)).setTextResources(
                R.string.av_usbdbg_label, R.string.av_safe, R.string.av_unsafe);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.av_btn_more);
        // Item ids 1 and 2 must match the cases in onContextItemSelected.
        menu.add(0, 1, 0, R.string.av_btn_ignored_threats);
        menu.add(0, 2, 0, R.string.av_btn_help);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 1:
                this.startActivity(new Intent(this.getApplicationContext(),
                        NewIgnoreListViewActivity.class));
                break;
            case 2:
                this.openDefaultUrl();
                break;
            // Unknown ids return false so the menu event can be handled elsewhere.
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Slots 1 and 2 are the ones that showStatus later decorates with callout badges.
     */
    private void initButtonBar() {
        ButtonBar buttonBar = (ButtonBar)findViewById(R.id.avMainButtonBar);

        buttonBar.configureButtonResource(1,
                R.string.av_btn_shields,
                new PreferencesPageZeroClickListener(this));
        buttonBar.configureButtonResource(2,
                R.string.av_btn_schedule,
                new PreferencesPageOneClickListener(this));
        buttonBar.configureButtonResource(3,
                R.string.av_btn_quarantine,
                this.createLaunchListener(NewQuarantineListViewActivity.class));
        View buttonMore = buttonBar.configureButtonResource(
                4,
                R.string.av_btn_more, new AvProtectionContextMenuClickListener(this));
        
        // The More button opens the context menu built in onCreateContextMenu.
        this.registerForContextMenu(buttonMore);

    }

    /**
     * Identical to showQuarantineProgress. The two differ only in the title text that startScanNow
     * or quarantineAll puts into progressTitle.
     */
    private void showScanProgress() {
        this.setBreadCrumb(false);
        findViewById(R.id.avMainProgressBox).setVisibility(View.VISIBLE);
        findViewById(R.id.avMainButtonBar).setVisibility(View.GONE);
    }

    private void showQuarantineProgress() {
        this.setBreadCrumb(false);
        findViewById(R.id.avMainProgressBox).setVisibility(View.VISIBLE);
        findViewById(R.id.avMainButtonBar).setVisibility(View.GONE);
    }

    /**
     * The critical count includes PUA threats. The icon is red only if ColorTheme reports real
     * threats, otherwise yellow. Exactly one threat uses the singular text, more than one the
     * formatted count.
     */
    final void showScanResults() {
        this.setBreadCrumb(false);

        int criticalCount =
                ColorTheme.countNonPuaThreats(this)
                        + ColorTheme.countPuaThreats(getApplicationContext());

        // With no threats of either kind, the results button becomes a Finish button.
        if (criticalCount < 1) {
            findViewById(R.id.avMainNormalResultsBox).setVisibility(View.VISIBLE);
            Button button = (Button)findViewById(R.id.avMainResultsButton);
            button.setText(R.string.av_finish_btn_text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new AvProtectionStopClickListener(this));
        }
        else {
            findViewById(R.id.avMainCriticalResultsAppsBox).setVisibility(View.VISIBLE);
            StatusBand band = (StatusBand)findViewById(R.id.avMainStatusBand);
            int icon =
                    ColorTheme.hasThreats(this) ? R.drawable.statusred
                            : R.drawable.statusyellow;

            // For example, a count of 3 fills the formatted plural text, while a count of exactly
            // 1 uses the singular resource.
            if (criticalCount > 1) {
                String message =
                        String.format(
                                this.getString(R.string.av_FMT_threats_found),
                                criticalCount);
                band.setStatusText(icon, R.string.av_scan_complete, message);
            }
            else {
                band.setStatusResources(icon, R.string.av_scan_complete,
                        R.string.av_one_threat_found);
            }
            band.setVisibility(View.VISIBLE);

            Button button = (Button)findViewById(R.id.avMainResultsButton);
            button.setText(R.string.av_remove_all_threats_btn_text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new AvProtectionResetQuarantineClickListener(this));

            // Rebuilds the app and file rows under the critical results boxes.
            this.showThreatLists();
        }
    }

    /**
     * Reads the MalwareFoundItem from the button's tag and hands it to the details screen through
     * a static setter. Request code 1 brings the outcome back to onActivityResult.
     */
    public void onButtonClickHandler(View v) {
        Button button = (Button)v;

        // Casting a null view gives null, so this check covers a null argument.
        if (button != null) {
            MalwareFoundItem item = (MalwareFoundItem)button.getTag();

            NewScanResultsItemDetailsActivity.setSelectedItem(item);
            Intent intent =
                    new Intent(this.getApplicationContext(),
                            NewScanResultsItemDetailsActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Forward onClick events from children to the button click handler
        if (v instanceof Button) {
            this.onButtonClickHandler(v);
        }
        else {
            // Row views that are not buttons forward through their arrow button child. A row
            // without one is ignored.
            Button button = (Button)v.findViewById(R.id.threatArrowButton);

            if (button != null) {
                this.onButtonClickHandler(button);
            }
        }
    }

    /**
     * For example, "/sdcard/dl/a.apk" gives "a.apk". A path with no slash gives lastIndexOf -1, so
     * the whole string comes back.
     */
    private String fileNameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.length());
    }

    /**
     * Sets the flag before notifying. A quarantine thread that has not reached wait yet then sees
     * true and does not block. all=true wakes every waiter, false wakes one.
     */
    private void notifyMonitor(boolean all) {
        try {
            synchronized (uninstallLock) {
                uninstallReturned = true;
                if (all) {
                    uninstallLock.notifyAll();
                }
                else {
                    uninstallLock.notify();
                }
            }
        }
        catch (IllegalMonitorStateException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 123 only refreshes notifications.
        if (requestCode == 123) {
            NotificationHelper.refreshNotifications(this);
        }
        else if (requestCode == 1) {
            // wakes the quarantine thread waiting for the uninstall screen
            // to return.
            Logger.debug("GuardApp", "Sending an uninstall activity signal...");
            notifyMonitor(false);
        }
        // Result codes are checked apart from the request code. Activity.RESULT_OK is -1 and
        // RESULT_CANCELED is 0, so only the details screen's custom codes 1, 2 and 4 reach these
        // branches.
        if (resultCode == 1) {
            // start quarantine
            this.progress = 0;
            this.statusMessage = "Starting quarantine";
            this.progressTitle.setText(R.string.av_quarantining);
            Flurry.onEvent("Antivirus: User Initiated Quarantine");
            List<MalwareFoundItem> itemsToQuarantine =
                    new ArrayList<MalwareFoundItem>();

            // Takes the item chosen on the details screen, then clears the static slot so a later
            // return cannot quarantine it a second time.
            itemsToQuarantine.add(NewScanResultsItemDetailsActivity.getSelectedItem());
            NewScanResultsItemDetailsActivity.setSelectedItem(null);
            QuarantineManager.startScan(this, this, itemsToQuarantine);

            this.refreshState();
        }
        else if (resultCode == 2) {
            // skip quarantine
            MalwareFoundItem item = NewScanResultsItemDetailsActivity.getSelectedItem();

            // Skipping drops the item from its store, so it disappears from the results lists.
            // Items of other types are left as they are.
            if (item instanceof InstalledAppItem) {
                AppMatchStore.remove(this,
                        ((InstalledAppItem)item).toJSON2());
            }
            else if (item instanceof MalwareFoundItemFile) {
                MalwareFoundFileList.removeFile(this,
                        ((MalwareFoundItemFile)item).getFilePath());
            }

            this.refreshState();
        }
        else if (resultCode == 4) {
            // return to scan results
            this.refreshState();
        }
    }

    /**
     * Rebuilds both result boxes from AppMatchStore and MalwareFoundFileList. A box with no
     * entries is hidden.
     */
    private void showThreatLists() {
        LinearLayout layout =
                (LinearLayout)findViewById(R.id.avMainCriticalResultsAppsBox);

        // Keeps the first child of the box and removes the rest, so repeated calls do not stack
        // duplicate rows.
        if (layout.getChildCount() > 1) {
            layout.removeViewsInLayout(1, layout.getChildCount() - 1);
        }
        
        if(AppMatchStore.getCount(this) > 0) {
	        findViewById(R.id.avMainCriticalResultsAppsBox).setVisibility(View.VISIBLE);
	        // getCount is re-read on every pass, so the loop follows the store's size as it is at
	        // each step.
	        for (int i = 0; i < AppMatchStore.getCount(this); ++i) {
	            try {
		            ThreatItemView item = new ThreatItemView(layout.getContext());
		            InstalledAppItem app = AppMatchStore.getAt(this, i);
		            item.setOnClickListener(this);
		            item.setClickable(true);
		            item.bindThreat(app.refreshMetadata(this),
		                    app.getDisplayName(), app.toJSON2(), app);
		            item.setLayoutParams(new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.FILL_PARENT,
		                    LinearLayout.LayoutParams.FILL_PARENT));
		
		            layout.addView(item);
	            } catch(NullPointerException e) {
	            	// a missing entry causes a NullPointerException; skip it
	            }
	        }
        } else {
        	findViewById(R.id.avMainCriticalResultsAppsBox).setVisibility(View.GONE);
        }

        layout =
                (LinearLayout)findViewById(R.id.avMainCriticalResultsFilesBox);
        // Same trimming as the apps box: only the first child survives.
        if (layout.getChildCount() > 1) {
            layout.removeViewsInLayout(1, layout.getChildCount() - 1);
        }
        
        if(MalwareFoundFileList.getCount(this) > 0) {
	        findViewById(R.id.avMainCriticalResultsFilesBox).setVisibility(View.VISIBLE);
	        for (int i = 0; i < MalwareFoundFileList.getCount(this); ++i) {
	            // File rows have no metadata or package id. Their label is the file name cut to at
	            // most 46 characters by shortenPath.
	            ThreatItemView item = new ThreatItemView(layout.getContext());
	            MalwareFoundItemFile file =
	                    MalwareFoundFileList.getFileAt(this, i);
	            item.setOnClickListener(this);
	            item.setClickable(true);
	            item.bindThreat(
	                    null,
	                    this.shortenPath(
	                            this.fileNameOf(file.getFilePath()),
	                            46), null, file);
	            item.setLayoutParams(new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.FILL_PARENT,
	                    ViewGroup.LayoutParams.FILL_PARENT));
	            layout.addView(item);
	            item.setVisibility(View.VISIBLE);
	        }
        } else {
        	findViewById(R.id.avMainCriticalResultsFilesBox).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps both ends of the text and replaces the middle with four dots. With maxlen 46, half is
     * 21, so a 60-character name becomes 21 + 4 + 21 = 46 characters. An odd maxlen gives one
     * less: 9 gives half 2 and a length of 8. A maxlen of 8 or less, or text that already fits,
     * comes back unchanged.
     */
    private String shortenPath(String path, int maxlen) {
        StringBuilder sb = new StringBuilder();
        int len = path.length();

        if (len > maxlen && maxlen > 8) {
            final int half = maxlen / 2 - 2;

            sb.append(path.substring(0, half));
            sb.append("....");
            sb.append(path.substring(len - half, len));
        }
        else {
            sb.append(path);
        }

        return sb.toString();
    }

    /**
     * Picks a colour first: Red if non-PUA threats exist, Yellow if only PUA threats or protection
     * gaps exist, Green otherwise. Only the no-threat branch fills the last-scan, shield, schedule
     * and device-setting bands. The switch at the end then turns the colour into the icon and the
     * final text.
     */
    private void showStatus() {
        int statusIcon;
        int statusString;

        AppTheme statusColor = AppTheme.Green;
        this.setBreadCrumb(true);
        findViewById(R.id.avMainButtonBar).setVisibility(View.VISIBLE);

        // In both threat branches the text is only a placeholder; the switch below replaces it
        // with the critical or warning text.
        if (ColorTheme.countNonPuaThreats(this) > 0) {
            statusColor = AppTheme.Red;
            statusString = R.string.av_status_ok;
            findViewById(R.id.avMainCriticalBox)
                    .setVisibility(View.VISIBLE);

        } else if (ColorTheme.countPuaThreats(this) > 0) {
            statusColor = AppTheme.Yellow;
            statusString = R.string.av_status_ok;
            findViewById(R.id.avMainCriticalBox)
                    .setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.avMainNormalBox)
                    .setVisibility(View.VISIBLE);

            if (ColorTheme.countProtectionGaps(this) > 0) {
                statusColor = AppTheme.Yellow;
            }

            // A stored time above 0 means at least one scan has finished.
            long timestamp =
                    PrefsStore.getLongPrefOrDefault(this, "last_scan");

            if (timestamp > 0) {
                this.showLastScan(this.formatLastScanTime(timestamp));
                if (ColorTheme.isScanOverdue(this)) {
                    statusString = R.string.antivirus_status_out_of_date;
                }
                else {
                    statusString = R.string.av_status_ok;
                }
            }
            else {
                this.showLastScanRes(R.string.av_never);
                statusString = R.string.antivirus_status_never;
            }

            // Counts the disabled shields plus the unknown-sources and USB-debugging risks, which
            // gives a value from 0 to 6.
            int countProtectionSettingsIssues = this.countIssues(this);
            CalloutColor calloutColor = CalloutColor.Yellow;

            this.setBandState(R.id.avMainShieldsBand,
                    countProtectionSettingsIssues > 0, calloutColor);
            int scheduleIssues =
                    this.setBandState(R.id.avMainAutoUpdateBand,
                            this.isScheduledScanOff(), calloutColor);
            // The Fix button appears when any shield or schedule issue exists, or when an enabled
            // device-setting check below finds an unsafe setting.
            boolean showFix = countProtectionSettingsIssues + scheduleIssues > 0;
            // The unknown-sources band is shown only when that check is enabled, and it can then
            // force the Fix button on.
            if (this.isUnksrcCheckEnabled()) {
                findViewById(R.id.avMainUnksrcBand)
                        .setVisibility(View.VISIBLE);
                boolean unsafe = ColorTheme.detectUnknownSourcesEnabled(this);
                setBandState(R.id.avMainUnksrcBand, unsafe, calloutColor);
                if (unsafe) {
                    showFix = true;
                }
            }
            else {
                findViewById(R.id.avMainUnksrcBand)
                        .setVisibility(View.GONE);
            }
            // Same rule for the USB-debugging band.
            if (this.isUsbDebugCheckEnabled()) {
                findViewById(R.id.avMainUsbdbgBand)
                        .setVisibility(View.VISIBLE);
                boolean unsafe = ColorTheme.detectUsbDebugEnabled(this);
                setBandState(R.id.avMainUsbdbgBand,
                        unsafe, calloutColor);
                if (unsafe) {
                    showFix = true;
                }
            }
            else {
                findViewById(R.id.avMainUsbdbgBand)
                        .setVisibility(View.GONE);
            }

            ((ButtonBar)findViewById(R.id.avMainButtonBar))
                    .setCalloutBadge(
                            1,
                            countProtectionSettingsIssues > 0 ? String
                                    .valueOf(countProtectionSettingsIssues)
                                    : "",
                            (statusColor == AppTheme.Yellow) ? CalloutColor.Yellow
                                    : CalloutColor.Red);
            ((ButtonBar)findViewById(R.id.avMainButtonBar))
                    .setCalloutBadge(
                            2,
                            scheduleIssues > 0 ? String
                                    .valueOf(scheduleIssues)
                                    : "",
                            CalloutColor.Yellow);
            // showFix is true when any counted issue or unsafe device setting was found.
            findViewById(R.id.avMainFixButton).setVisibility(showFix ? View.VISIBLE : View.GONE);

        }

        // Green always ends with the ok text and Red with the critical text. Yellow turns ok into
        // the warning text but keeps the out-of-date or never texts. For example, a never-scanned
        // device with a protection gap shows yellow with the never text. The default branch keeps
        // whatever text was set above.
        switch (statusColor) {
            case Green:
                statusIcon = R.drawable.statusgreen;
                statusString = R.string.av_status_ok;
                break;
            case Red:
                statusIcon = R.drawable.statusred;
                statusString = R.string.av_status_critical;
                break;
            case Yellow:
                statusIcon = R.drawable.statusyellow;
                statusString = statusString == R.string.av_status_ok
                        ? R.string.av_status_warning : statusString;
                break;

            default:
                statusIcon = R.drawable.statusgreen;
                break;
        }

        StatusBand band = (StatusBand)findViewById(R.id.avMainStatusBand);
        band.setStatusResources(statusIcon, R.string.av_title, statusString);
        band.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private String formatLastScanTime(long timestamp) {
        Date now = new Date();
        Date scanDate = new Date();
        scanDate.setTime(timestamp);
        String formattedDate;
        if (scanDate.getYear() == now.getYear()
                && scanDate.getMonth() == now.getMonth()
                && scanDate.getDate() == now.getDate()) {
            // A scan within the last hour shows minutes. The division is done on longs before
            // rounding, so 90 seconds gives 1 ("a minute ago") and 59 seconds gives 0. A time in
            // the future gives a negative value and also falls into the under-a-minute text.
            if (timestamp > now.getTime() - 3600000) {
                int minutesAgo =
                        Math.round((now.getTime() - timestamp) / 60000);

                if (minutesAgo <= 0) {
                    formattedDate =
                            this.getResources().getString(
                                    R.string.less_than_a_minute);
                }
                else if (minutesAgo == 1) {
                    formattedDate =
                            this.getResources().getString(R.string.minute_ago);
                }
                else {
                    formattedDate =
                            String.format(
                                    this.getResources().getString(
                                            R.string.minutes_ago),
                                    Math.round((now.getTime() - timestamp) / 60000));
                }
            }
            else {
                DateFormat df1 = android.text.format.DateFormat.getTimeFormat(this);
                formattedDate =
                        String.format(this.getResources().getString(R.string.today),
                                df1.format(scanDate));
            }
        }
        else if (scanDate.getYear() == now.getYear()
                && scanDate.getMonth() == now.getMonth()
                && scanDate.getDate() == now.getDate() - 1) {
            DateFormat df1 = android.text.format.DateFormat.getTimeFormat(this);
            formattedDate =
                    String.format(
                            this.getResources().getString(R.string.yesterday),
                            df1.format(scanDate));
        }
        else {
            if (timestamp == 0) {
                formattedDate = this.getString(R.string.never);
            }
            else if (timestamp < now.getTime() - 2592000000L) {
                formattedDate = this.getString(R.string.over_a_month_ago);
            }
            else if (timestamp < now.getTime() - 604800000) {
                formattedDate = this.getString(R.string.over_a_week_ago);
            }
            else {
                formattedDate = android.text.format.DateFormat.getDateFormat(this).format(scanDate);
            }
        }
        return formattedDate;
    }

    private boolean isUnksrcCheckEnabled() {
        return ColorTheme.isUnknownSourcesRiskConfirmed(this.getApplicationContext());
    }

    private boolean isUsbDebugCheckEnabled() {
        return ColorTheme.isUsbDebugRiskConfirmed(this.getApplicationContext());
    }

    private boolean isScheduledScanOff() {
        // A frequency preference of "0" counts as the schedule being off, which flags the
        // auto-update band.
        return PrefsStore.getStringPrefOrDefault(this,
                "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY").equals("0");
    }

    /**
     * Only starts when a network is connected, and otherwise shows an info dialog. The listener is
     * added after the service start so progress callbacks reach this instance. refreshState then
     * finds the engine running and shows the progress view.
     */
    final void startScanNow() {
    	if (WebRequestHelper.isNetworkConnected(this)) {
            this.cancelScanButton.setVisibility(View.VISIBLE);
            this.progress = 0;
            this.updateFlag = false;
            this.statusMessage = "Starting scan";
            this.progressTitle.setText(R.string.av_scanning);
            Flurry.onEvent("Antivirus: User Initiated Scan");
            this.startService(new Intent("ACTION_COMMAND_START_SCAN").setClass(this, ScanService.class));
            ScanEngineApi.addListener(this);
            this.refreshState();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(this.getResources().getString(R.string.info));
            alert.setIcon(android.R.drawable.ic_dialog_info);
            TextView message = new TextView(this);
            message.setTextColor(Color.WHITE);
            message.setTextSize(18);
            message.setPadding(40, 0, 0, 20);
            message.setText(R.string.scan_no_network);
            alert.setView(message);
            alert.setPositiveButton(R.string.ok, null);
            try {
                alert.show();
            } catch (WindowManager.BadTokenException e) {
                // the activity window is no longer valid; skip the dialog
            }
       }
    }

    /**
     * Resolves the package ids and file paths named in the intent against the stores. Ids or paths
     * with no stored match are skipped, and whatever is found goes to QuarantineManager.
     */
    private void quarantineFromIntent() {
        ArrayList<String> packagesToQuarantine =
                getIntent().getExtras().getStringArrayList(
                        "packagesToQuarantine");
        ArrayList<String> filesToQuarantine =
                getIntent().getExtras().getStringArrayList(
                        "filesToQuarantine");

        ArrayList<MalwareFoundItem> itemsToQuarantine =
                new ArrayList<MalwareFoundItem>();
        for (int i = 0; i < packagesToQuarantine.size(); ++i) {
            InstalledAppItem app = AppMatchStore.getById(this, packagesToQuarantine.get(i));
            if (app != null) {
                itemsToQuarantine.add(app);
            }
        }
        for (int i = 0; i < filesToQuarantine.size(); ++i) {
            MalwareFoundItemFile file =
                    MalwareFoundFileList.getFileByPath(this, filesToQuarantine.get(i));
            if (file != null) {
                itemsToQuarantine.add(file);
            }
        }

        QuarantineManager.startScan(this, this, itemsToQuarantine);
        this.refreshState();
    }

    /**
     * Queues every stored app match and every stored file for quarantine in one run. A quarantine
     * offers no cancel button, so it is hidden.
     */
    final void quarantineAll() {
        this.cancelScanButton.setVisibility(View.GONE);
        this.progress = 0;
        this.statusMessage = "Starting quarantine";
        this.progressTitle.setText(R.string.av_quarantining);

        Flurry.onEvent("Antivirus: User Initiated Quarantine");

        List<MalwareFoundItem> itemsToQuarantine =
                new ArrayList<MalwareFoundItem>();
        for (int i = 0; i < AppMatchStore.getCount(this); ++i) {
            itemsToQuarantine.add(AppMatchStore.getAt(this, i));
        }
        for (int i = 0; i < MalwareFoundFileList.getCount(this); ++i) {
            itemsToQuarantine.add(MalwareFoundFileList.getFileAt(this, i));
        }

        QuarantineManager.startScan(this, this, itemsToQuarantine);
        this.refreshState();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case returns false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            PackageInfo packageInfo =
                    getPackageManager().getPackageInfo(packagename, 0);
            if (packageInfo != null)
                return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Runs on the quarantine thread, not the UI thread. If the package is installed, it opens the
     * system uninstall screen and blocks until that screen is reported closed. Success is judged
     * only by whether the package is still installed afterwards. A package that is already gone
     * counts as a success straight away.
     */
    @Override
    public boolean onItemQuarantined(InstalledAppItem app, QuarantineRecord record) {
        Logger.debug("GuardApp",
                String.format("Uninstalling app %s(%s)", app.getDisplayName(),
                        app.toJSON2()));
        String packagename = app.toJSON2();

        if (isPackageInstalled(packagename)) {
            Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
            Uri uri = Uri.fromParts("package", packagename, null);
            deleteIntent.setData(uri);
            // The flag is cleared before the screen launches, so a signal left over from an
            // earlier uninstall cannot end this wait early.
            synchronized (uninstallLock) {
                uninstallReturned = false;
            }
            startActivityForResult(deleteIntent, 1);
            Logger.debug("GuardApp", "Waiting for an uninstall activity signal...");
            try {
                synchronized (uninstallLock) {
                    // Waits with no timeout until a notify on uninstallLock, including one from
                    // onResume, has come since the uninstall screen was asked for. The second
                    // isPackageInstalled check below decides the real outcome.
                    while (!uninstallReturned) {
                        uninstallLock.wait();
                    }
                }
            }
            catch (InterruptedException e) {}
            Logger.debug("GuardApp", "Done waiting for the uninstall activity signal. Continue...");
        }

        // Still installed means the user declined or the uninstall failed. The quarantine record,
        // when one was passed in, is deleted and false is returned.
        if (isPackageInstalled(packagename)) {
            Logger.debug("GuardApp", String.format(
                    "Uninstall failed (or user cancelled uninstall) for app %s (%s)",
                    app.getDisplayName(),
                    app.toJSON2()));
            if (record != null) {
                QuarantineManager.deleteEntry(record);
            }
            return false;
        }
        Logger.debug("GuardApp", String.format(
                "Uninstall succeeeded for app %s (%s)", app.getDisplayName(),
                app.toJSON2()));
        // Logs the removal with the definition's category, or with Unclassified when the app has
        // no definition metadata.
        DefinitionMetadata metadata = app.getDefMetadata(this);
        ActivityReporter.logThreatDetected(
                this,
                app.getDisplayName(),
                app.toJSON2(),
                (metadata != null ? metadata.getCategory()
                        : DefinitionCategoryEnum.Unclassified));

        return true;
    }

    /**
     * Adds one for each disabled shield (install, execution, file system, dialer) and one for each
     * device-setting risk, so the result is always between 0 and 6.
     */
    private int countIssues(Context context) {
        int count = 0;

        if (!ProtectionIntentService.isInstallEnabled(context)) {
            ++count;
        }
        if (!ProtectionIntentService.isExecutionEnabled(context)) {
            ++count;
        }
        if (!ProtectionIntentService.isFileSystemEnabled(context)) {
            ++count;
        }
        if (!ProtectionIntentService.isDialerEnabled(context)) {
            ++count;
        }
        if (ColorTheme.isUnknownSourcesRisk(context)) {
        	count += 1;
        }
        if (ColorTheme.isUsbDebugRisk(context)) {
        	count += 1;
        }
        return count;
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public boolean onError(Exception ex) {
        return true;
    }

    @Override
    public void onPhase(ScanPhase phase, int percent, String name) {
        // Runs on the engine's side. It only stores values, and the posted statusRunnable applies
        // them to the views.
        this.progress = percent;

        switch (phase) {
            case UpdatingDefs:
                this.statusMessage =
                        this.getString(R.string.scanner_scan_progress_updating_defs);
                break;
            case ScanningFiles:
                // A null name gives the generic phase text. Otherwise the name is added to the
                // text or formatted into it.
                if (name == null) {
                    this.statusMessage =
                            this.getString(R.string.scanner_scan_progress_scanning_sd_card);
                }
                else {
                    this.statusMessage =
                            (this.getString(R.string.scanner_scan_progress_scanning_sd_card)
                                    + ": " + name);
                }
                break;
            case ScanningInstalledApps:
                if (name == null) {
                    this.statusMessage =
                            this.getString(R.string.scanner_scan_progress_scanning_apps);
                }
                else {
                    this.statusMessage =
                            String.format(
                                    this.getString(R.string.scanner_scan_progress_scanning),
                                    name);
                }
                break;
            case ScanCanceled:
                this.statusMessage =
                        this.getString(R.string.scanner_scan_progress_cancelled);
                // Makes ScanCompleteRunnable show the "scan canceled" title.
                this.updateFlag = true;
                break;
            default:
                break;
        }
        // Posted for every phase, including ones that leave statusMessage unchanged, so the
        // progress bar still moves.
        this.getHandler().post(this.statusRunnable);
    }

    @Override
    public void onFileScanned(String path, boolean isPackage, String extra) {
    }

    @Override
    public void onThreatFound(String path, boolean isPackage, String threat) {
    }

    @Override
    public void onProgress(int percent, int bytes, int total) {
        // The arguments are not used: any call is treated as the end of the scan, setting 100
        // percent and posting completeRunnable.
        this.statusMessage =
                this.getString(R.string.scanner_scan_progress_complete);
        this.progress = 100;
        this.getHandler().post(this.completeRunnable);
    }

    @Override
    public void onStarted() {
        Flurry.onEvent("Antivirus: User Initiated Quarantine");
    }

    @Override
    public void onProgress(MalwareFoundType type, String item, int progress) {
        String appName = "";

        // Apps are named by their installed label, or "Unknown" when the package cannot be found.
        // Files are looked up in the quarantine records by their original path, ignoring case, and
        // the first match supplies the category that is logged.
        if (MalwareFoundType.InstalledApp == type) {
            try {
                ApplicationInfo appInfo =
                        getPackageManager().getApplicationInfo(item, 0);
                appName =
                        (String)getPackageManager().getApplicationLabel(appInfo);
            }
            catch (PackageManager.NameNotFoundException e) {
                appName = "Unknown";
            }
        }
        else {
            int i = 0;
            DefinitionCategoryEnum definitionCategory =
                    DefinitionCategoryEnum.Unclassified;

            while (i < QuarantineManager.getCount()) {
                QuarantineRecord entry =
                        QuarantineManager.getEntryAt(i);

                if (entry != null
                        && entry.getOriginalPath().equalsIgnoreCase(item)) {
                    if (entry.getDefinitionMetadata(this) != null) {
                        definitionCategory =
                                entry.getDefinitionMetadata(this).getCategory();
                    }
                    break;
                }
                ++i;
            }
            ActivityReporter.logFileThreatDetected(this, item,
                    definitionCategory);
        }
        // fileName is filled only for File items and packageName only for InstalledApp items; the
        // other key gets an empty string.
        Map<String, String> flurryParams = new HashMap<String, String>();

        flurryParams.put("itemType", type.name());
        flurryParams.put("fileName",
                type == MalwareFoundType.File ? item : "");
        flurryParams.put("packageName",
                type == MalwareFoundType.InstalledApp ? item : "");
        flurryParams.put("displayName", appName);
        Flurry.onEvent("Antivirus: Item Quarantined", flurryParams);
    }

    /**
     * Blocks the quarantine thread after posting the failure prompt, and returns quarantineRetry
     * as it stands once quarantineLock is notified. If the wait is interrupted, the current value
     * is returned.
     */
    @Override
    public boolean onItemError(MalwareFoundItem item, Exception ex) {
        this.pendingItem = item;
        this.quarantineRetry = true;
        this.getHandler().post(this.quarantineFailedRunnable);

        if (item.getMalwareFoundType() == MalwareFoundType.InstalledApp) {
            Flurry.onError("Antivirus: Quarantine App Failure",
                    ex.getMessage(), ex.getClass().getName());
        }
        else {
            Flurry.onError("Antivirus: Quarantine File Failure",
                    ex.getMessage(), ex.getClass().getName());
        }

        synchronized (this.quarantineLock) {
            try {
                this.quarantineLock.wait();
            }
            catch (InterruptedException e) {
            }
        }
        return this.quarantineRetry;
    }

    @Override
    public void onFinished(int result) {
        // Stored before the post so progressRunnable reads this run's result.
        this.pendingCode = result;
        this.getHandler().post(this.progressRunnable);

        NotificationHelper.updateNotification(this);
    }

}
