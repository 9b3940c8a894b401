package com.obdator.security.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdator.security.LicenseManager;
import com.obdator.security.PasswordManager;
import com.obdator.security.PinEntryDialog;
import com.obdator.security.PinMode;
import com.obdator.security.PrefsStore;
import com.obdator.security.SecureActivity;
import com.obdator.security.WebRequestHelper;
import com.obdator.security.complete.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The main sync screen, started by the sync launcher app. The Files tab lists this device's
 * volumes, the account's remote containers and the synced folders (with "My favorites"), each
 * opening its browser; the Camera tab uploads picked or captured media. On start it signs in
 * (LoginTask) or connects (ConnectTask), asks for the sync PIN first when one is set.
 */
public class SyncActivity extends SecureActivity {
    /** Shared by every instance, like the account it describes. */
    static SyncState connectionState = SyncState.DISCONNECTED;
    static SyncMode currentPage = SyncMode.FILES;
    /** Remote containers other than this device's: name to "containerId:rootId". */
    static HashMap<String, String> pathIndex = new HashMap<String, String>();
    /** The account's containers from the last connect (ConnectTask). */
    static List<SyncContainer> syncedFolders = null;
    static String statusText = "";

    static final int REQUEST_PICK_MEDIA = 12654;
    static final int REQUEST_CAPTURE_MEDIA = 12655;
    private static final int DIALOG_PIN = 1;
    /** A PIN entered within this time (here or while in the browsers) is not asked again. */
    private static final long PIN_VERIFIED_MS = 2 * 60 * 1000L;
    private static final int PIN_ATTEMPTS = 3;

    static final int MENU_RENAME = 1;
    static final int MENU_UNLINK = 2;
    static final int MENU_VERSION_INFO = 3;
    static final int MENU_HELP = 4;
    static final int MENU_STOP_SYNC = 5;
    static final int MENU_PICK_MEDIA = 6;
    static final int MENU_CAPTURE_MEDIA = 7;
    static final int MENU_UPLOAD_ALL_MEDIA = 8;

    String helpUrl = "";
    SyncListAdapter folderAdapter;
    int pinAttemptsLeft = PIN_ATTEMPTS;

    private ExpandableListView folderList;
    private PinCodeCallback pinCallback;
    private boolean unlocked;
    private boolean started;

    /**
     * Records that the user is inside the sync screens now, so the sync PIN is not asked again
     * right away when SyncActivity comes back to the front.
     */
    static void saveLastVerified(Context context) {
        PinEntryDialog.storeVerifiedTime(context);
    }

    /** The local destination roots: the primary storage and each removable volume, by path. */
    static HashMap<String, String> onStarted() {
        HashMap<String, String> roots = new HashMap<String, String>();
        roots.put(FileUtils.getStorageRoot(), FileUtils.getStorageRoot());
        for (Object path : FileUtils.findRemovableStorageRoots()) {
            roots.put((String) path, (String) path);
        }
        return roots;
    }

    static HashMap<String, String> getPathIndex() {
        return pathIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_activity);
        helpUrl = PasswordManager.getHelpUrl(this) + "android/Sync/index.htm";

        folderList = (ExpandableListView) findViewById(R.id.syncFolderList);
        folderAdapter = new SyncListAdapter(this);
        folderList.setAdapter(folderAdapter);
        folderList.setOnGroupClickListener(new GroupClickListener(this));
        folderList.setOnChildClickListener(new ChildClickListener(this));
        folderList.setOnGroupExpandListener(new GroupExpandListener(this, folderList));
        folderList.setOnGroupCollapseListener(new GroupCollapseListener(this, folderList));
        registerForContextMenu(folderList);

        findViewById(R.id.syncFilesTab).setOnClickListener(new FilesTabClickListener(this));
        findViewById(R.id.syncCameraTab).setOnClickListener(new CameraTabClickListener(this));
        findViewById(R.id.syncRefreshButton).setOnClickListener(new RefreshClickListener(this));
        View upload = findViewById(R.id.syncUploadButton);
        registerForContextMenu(upload);
        upload.setOnClickListener(new ContextMenuClickListener(this));
        findViewById(R.id.syncViewMediaButton).setOnClickListener(new SyncClickListener(this));

        new ListViewRefreshThread(this, folderList.getRight(), folderList).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        unlocked = !isPinRequired() || PinEntryDialog.isRecentlyVerified(this, PIN_VERIFIED_MS);
        if (!unlocked) {
            pinAttemptsLeft = PIN_ATTEMPTS;
            showDialog(DIALOG_PIN);
        }
        refreshView();
    }

    private boolean isPinRequired() {
        return PrefsStore.getBooleanPrefOrDefault(this, "PREF_SYNC_SETTINGS_USEPIN")
                && PinEntryDialog.getStoredPinHash(this).length() > 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_PIN) {
            pinCallback = new PinCodeCallback(this, this);
            AlertDialog dialog = PinEntryDialog.create2(this, pinCallback, 4);
            // Cancel leaves the screen, so it stays locked.
            dialog.setOnCancelListener(new CancelListener(this));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_PIN) {
            pinCallback.setMode(PinMode.VERIFY);
        }
    }

    // --- state ---------------------------------------------------------------------------------

    void applyConnectionState(SyncState state) {
        connectionState = state;
        int text;
        switch (state) {
            case OFFLINE:
                text = R.string.sync_state_offline;
                break;
            case AUTHENTICATING:
                text = R.string.sync_state_authenticating;
                break;
            case AUTHENTICATED:
                text = R.string.sync_state_authenticated;
                break;
            case CONNECTING:
                text = R.string.sync_state_connecting;
                break;
            case CONNECTED:
                text = R.string.sync_state_connected;
                break;
            case ERROR:
                text = R.string.sync_state_error;
                break;
            default:
                text = R.string.sync_state_disconnected;
                break;
        }
        statusText = getString(text);
        ((TextView) findViewById(R.id.syncStatusText)).setText(statusText);
    }

    /** Offline: local only. A linked device connects; otherwise the sign-in runs first. */
    void checkConnection() {
        if (!isNetworkConnected()) {
            applyConnectionState(SyncState.OFFLINE);
            refreshFolderList();
        } else if (SyncDeviceManager.getInstance(this).isConnected()) {
            reconnect();
        } else {
            applyConnectionState(SyncState.DISCONNECTED);
            new LoginTask(this, this).execute();
        }
    }

    /** Shows the current tab, hidden while the PIN is asked; the first unlocked call starts. */
    void refreshView() {
        if (!unlocked && PinEntryDialog.isRecentlyVerified(this, PIN_VERIFIED_MS)) {
            unlocked = true;
        }
        findViewById(R.id.syncPages).setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
        boolean files = currentPage == SyncMode.FILES;
        findViewById(R.id.syncFilesPage).setVisibility(files ? View.VISIBLE : View.GONE);
        findViewById(R.id.syncCameraPage).setVisibility(files ? View.GONE : View.VISIBLE);
        findViewById(R.id.syncFilesTab).setSelected(files);
        findViewById(R.id.syncCameraTab).setSelected(!files);
        ((TextView) findViewById(R.id.syncStatusText)).setText(statusText);
        refreshFolderList();
        if (unlocked && !started) {
            started = true;
            runStartupTask();
        }
    }

    void refreshFolderList() {
        folderAdapter.notifyDataSetChanged();
        fitListHeight(folderList);
    }

    /** Starts the sync of every synced folder, and of the favorites, against the account. */
    void onSyncRefresh() {
        for (SyncedFolderEntry entry : getSortedItems()) {
            if (entry.isFavorites()) {
                new ContainerSyncThread(this, BrowseBaseActivity.getFavoritesDir(), "").start();
            } else {
                new ContainerSyncThread(this, entry.getId(), entry.getPath() + ":" + entry.getUrl()).start();
            }
        }
    }

    /** The cache cleanup (at most every 7 hours, CacheCleanupTask decides), then the connection. */
    void runStartupTask() {
        new CacheCleanupTask(this, this).execute();
        checkConnection();
    }

    void reconnect() {
        new ConnectTask(this).execute();
    }

    /** After the device was unlinked: forget the account's state and the saved sign-in. */
    void disconnect() {
        syncedFolders = null;
        pathIndex.clear();
        saveVogueCredentials("", "", "");
        applyConnectionState(SyncState.DISCONNECTED);
    }

    /** Leaves the screen after the last wrong PIN. */
    void logout() {
        applyConnectionState(SyncState.DISCONNECTED);
        finish();
    }

    /** Signed in: connect and fill the lists. */
    void loadFolders() {
        applyConnectionState(SyncState.AUTHENTICATED);
        reconnect();
    }

    // --- list layout ---------------------------------------------------------------------------

    /** The list sits in a scroll view with the buttons below it, so it takes its rows' height. */
    void fitListHeight(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int widthSpec = list.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        int rows = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            boolean expanded = list.isGroupExpanded(group);
            View row = adapter.getGroupView(group, expanded, null, list);
            row.measure(widthSpec, heightSpec);
            height += row.getMeasuredHeight();
            rows++;
            if (expanded) {
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    row = adapter.getChildView(group, child, false, null, list);
                    row.measure(widthSpec, heightSpec);
                    height += row.getMeasuredHeight();
                    rows++;
                }
            }
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height + Math.max(0, rows - 1) * list.getDividerHeight();
        list.setLayoutParams(params);
    }

    /** The group indicator at the list's right edge. */
    void setIndicatorPosition(ExpandableListView list) {
        float density = getResources().getDisplayMetrics().density;
        int right = list.getWidth();
        list.setIndicatorBounds(right - (int) (40 * density), right - (int) (10 * density));
    }

    // --- queries -------------------------------------------------------------------------------

    /** The account's name and storage use; runs off the UI thread (VersionInfoThread). */
    String getAccountInfoText() {
        SyncDeviceManager deviceManager = SyncDeviceManager.getInstance(this);
        if (!deviceManager.isConnected()) {
            return "";
        }
        JSONObject details = deviceManager.getApi().getAccountDetails().optJSONObject("d");
        if (details == null) {
            return "";
        }
        return getString(R.string.sync_info_account_colon) + " " + details.optString("UserName") + "\r\n"
                + getString(R.string.sync_info_used_colon) + " " + details.optString("MegabytesUsed") + " MB";
    }

    String getLocalDeviceLabel() {
        return SyncDeviceManager.getInstance(this).getDeviceName();
    }

    /** The synced folders (and the favorites entry) by name. */
    ArrayList<SyncedFolderEntry> getSortedItems() {
        @SuppressWarnings("unchecked")
        ArrayList<SyncedFolderEntry> items = SyncCache.getSyncedFolders(this);
        Collections.sort(items, new Comparator<SyncedFolderEntry>() {
            @Override
            public int compare(SyncedFolderEntry a, SyncedFolderEntry b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return items;
    }

    /** The favorites folder is the user's own synced entry. */
    boolean isCurrentUser(String path) {
        return path != null && FileUtils.addTrailingSeparator(path).equals(BrowseBaseActivity.getFavoritesDir());
    }

    /** A container name: not blank, at most 64 characters, none of \ / : * ? " < > |. */
    boolean isValidDeviceName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        if (trimmed.length() == 0 || trimmed.length() > 64) {
            return false;
        }
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            if (trimmed.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    // --- browsers ------------------------------------------------------------------------------

    void openLocalBrowser(String path) {
        Intent intent = new Intent(this, BrowseLocalActivity.class);
        intent.putExtra("root-url", path);
        intent.putExtra("root-name", path);
        intent.putExtra("root-lpath", path);
        intent.putExtra("root-rpath", SyncDeviceManager.getInstance(this).getContainerPath(false));
        intent.putExtra("root-syncable", connectionState == SyncState.CONNECTED);
        intent.putExtra("root-iconid", Integer.toString(R.drawable.sync_group_local));
        startActivity(intent);
    }

    /** A remote container: path is its id, guid its root folder's id. */
    void openDeviceBrowser(String path, String name, String guid, int type) {
        Intent intent = new Intent(this, BrowseDeviceActivity.class);
        intent.putExtra("root-url", path + ":" + guid);
        intent.putExtra("root-rpath", path + ":" + guid);
        intent.putExtra("root-name", name);
        intent.putExtra("root-syncable", connectionState == SyncState.CONNECTED);
        if (type > 0) {
            intent.putExtra("root-iconid", Integer.toString(type));
        }
        startActivity(intent);
    }

    /**
     * A synced folder: rootPath is the local folder, path:guid its remote copy (none for the
     * favorites folder).
     */
    void openMagicBrowser(String path, String name, String guid, String rootPath, int type) {
        Intent intent = new Intent(this, BrowseMagicActivity.class);
        intent.putExtra("root-url", rootPath);
        intent.putExtra("root-lpath", rootPath);
        if (path.length() > 0) {
            intent.putExtra("root-rpath", path + ":" + guid);
        }
        intent.putExtra("root-name", name);
        intent.putExtra("root-syncable", true);
        if (type > 0) {
            intent.putExtra("root-iconid", Integer.toString(type));
        }
        startActivity(intent);
    }

    /** The pictures uploaded from this device (its media folder). */
    void openMediaBrowser() {
        Intent intent = new Intent(this, BrowsePicturesActivity.class);
        intent.putExtra("album-url", SyncDeviceManager.getInstance(this).getMediaFolderPath(false));
        intent.putExtra("album-caption", getString(R.string.sync_folder_media_files));
        startActivity(intent);
    }

    // --- media ---------------------------------------------------------------------------------

    private void pickMedia() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_MEDIA);
    }

    private void captureMedia() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_PICK_MEDIA || requestCode == REQUEST_CAPTURE_MEDIA)
                && resultCode == RESULT_OK) {
            new MediaUploadThread(this, requestCode, data).start();
        }
    }

    /** The file behind a picked item: a file URI's path, else the media store's DATA column. */
    String queryMediaPath(Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /** The picture the camera returned, else the newest picture (where it saved the shot). */
    String resolveCapturePath(Intent data) {
        if (data != null && data.getData() != null) {
            return queryMediaPath(data);
        }
        String path = "";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    // --- sign-in -------------------------------------------------------------------------------

    /** The account last signed in with, else the account e-mail of the licence. */
    String getVogueUser() {
        String user = PrefsStore.getStringPref(this, "PREF_SYNC_VOGUE_USER", "");
        if (user.length() == 0) {
            user = LicenseManager.getSecondaryName(this);
        }
        return user == null ? "" : user;
    }

    boolean isNetworkConnected() {
        return WebRequestHelper.isNetworkConnected(this);
    }

    /** The sign-in LoginTask reuses (PREF_SYNC_VOGUE_HASH/_KEY); empty values forget it. */
    void saveVogueCredentials(String user, String hash, String key) {
        PrefsStore.setStringPref(this, "PREF_SYNC_VOGUE_USER", user);
        PrefsStore.setStringPref(this, "PREF_SYNC_VOGUE_HASH", hash);
        PrefsStore.setStringPref(this, "PREF_SYNC_VOGUE_KEY", key);
    }

    /** Retry checks the connection again; Close leaves the screen only when finishOnClose. */
    void showErrorDialog(String message, boolean finishOnClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.retry, new RetryClickListener(this))
                .setNeutralButton(R.string.help, new BrowserClickListener(this));
        if (finishOnClose) {
            builder.setNegativeButton(R.string.sync_close, new ErrorCloseClickListener(this))
                    .setOnCancelListener(new CancelListener(this));
        } else {
            builder.setNegativeButton(R.string.sync_close, null);
        }
        builder.show();
    }

    void showInfoDialog(String text) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sync_menu_version_info)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // --- menus ---------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_RENAME, 0, R.string.sync_menu_rename_device);
        menu.add(0, MENU_UNLINK, 0, R.string.sync_menu_unlink_device);
        menu.add(0, MENU_VERSION_INFO, 0, R.string.sync_menu_version_info);
        menu.add(0, MENU_HELP, 0, R.string.help);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean linked = SyncDeviceManager.getInstance(this).isConnected();
        menu.findItem(MENU_RENAME).setEnabled(connectionState == SyncState.CONNECTED);
        menu.findItem(MENU_UNLINK).setEnabled(linked);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SyncDeviceManager deviceManager = SyncDeviceManager.getInstance(this);
        switch (item.getItemId()) {
            case MENU_RENAME:
                EditText edit = new EditText(this);
                String currentName = deviceManager.getDeviceName();
                edit.setText(currentName);
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.sync_name_device)
                        .setView(edit)
                        .setPositiveButton(R.string.ok, new RenameDeviceListener(this, edit, currentName, deviceManager))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            case MENU_UNLINK:
                new UnlinkThread(this, deviceManager).start();
                return true;
            case MENU_VERSION_INFO:
                new VersionInfoThread(this).start();
                return true;
            case MENU_HELP:
                new BrowserClickListener(this).onClick(null, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == folderList) {
            long packed = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && folderAdapter.isSyncedGroup(ExpandableListView.getPackedPositionGroup(packed))) {
                menu.add(0, MENU_STOP_SYNC, 0, R.string.sync_menu_ctx_folderunsynchronize);
            }
        } else {
            menu.add(0, MENU_PICK_MEDIA, 0, R.string.sync_menu_pick_media);
            menu.add(0, MENU_CAPTURE_MEDIA, 0, R.string.sync_menu_capture_media);
            menu.add(0, MENU_UPLOAD_ALL_MEDIA, 0, R.string.sync_menu_upload_all_media);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_STOP_SYNC:
                long packed = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
                confirmStopSync(folderAdapter.getChildItem(ExpandableListView.getPackedPositionGroup(packed),
                        ExpandableListView.getPackedPositionChild(packed)));
                return true;
            case MENU_PICK_MEDIA:
                pickMedia();
                return true;
            case MENU_CAPTURE_MEDIA:
                captureMedia();
                return true;
            case MENU_UPLOAD_ALL_MEDIA:
                new MediaScanTask(this).execute();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /** Stops syncing a synced folder, and deletes its local copy when the box is ticked. */
    private void confirmStopSync(SyncItem item) {
        View view = getLayoutInflater().inflate(R.layout.check_box, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        checkBox.setText(R.string.sync_dlg_msg_delete_local_items);
        String name = item.path.length() > 0 ? item.path + ":" + item.guid : item.rootPath;
        new AlertDialog.Builder(this)
                .setTitle(R.string.sync_dlg_title_confirm_unsynchronize)
                .setMessage(item.name)
                .setView(view)
                .setPositiveButton(R.string.ok, new DeleteConfirmListener(this, item.rootPath, this, name, checkBox))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
