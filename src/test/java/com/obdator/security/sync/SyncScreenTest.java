package com.obdator.security.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdator.engine.EngineTestState;
import com.obdator.engine.common.HashUtil;
import com.obdator.security.LicenseManager;
import com.obdator.security.PasswordManager;
import com.obdator.security.PrefsStore;
import com.obdator.security.complete.R;
import com.obdator.standins.StandIns;
import com.obdator.standins.SyncCloudServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Y4: the main sync screen, started by name as the sync launcher starts it, against the
 * online-storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest {
    private Application app;
    private SyncCloudServer cloud;
    private ActivityController<SyncActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineTestState.newProcess();
        ReflectionHelpers.setStaticField(LicenseManager.class, "instance", null);
        SyncTestSupport.reset(app);
        SyncActivity.connectionState = SyncState.DISCONNECTED;
        SyncActivity.currentPage = SyncMode.FILES;
        SyncActivity.syncedFolders = null;
        SyncActivity.pathIndex.clear();
        SyncActivity.statusText = "";
        // a set-up app whose password was given; the licence carries a key
        PrefsStore.setBooleanPref(app, "PREF_CONFIGURATOR_COMPLETE", true);
        PasswordManager.setPortalEnabled(app, true);
        LicenseManager.setLicenseKey(app, "KEY-1");
        cloud = StandIns.syncCloud();
    }

    /** Lets the screen's own threads end, then drops the queue and the files made here. */
    @After
    public void tearDown() throws Exception {
        SyncTestSupport.await("the screen's threads", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(e -> e.getKey() != Thread.currentThread() && !(e.getKey() instanceof SyncFileTransferQueue)
                        && Arrays.stream(e.getValue())
                        .anyMatch(f -> f.getClassName().startsWith("com.obdator.security.sync."))));
        SyncTestSupport.startTransfers();
        for (File f : made) {
            FileUtils.deleteRecursively(f);
        }
    }

    private final List<File> made = new ArrayList<File>();

    private File make(String name) {
        File f = new File(FileUtils.getStorageRoot(), name);
        made.add(f);
        return f;
    }

    private SyncActivity start() {
        controller = Robolectric.buildActivity(SyncActivity.class).setup();
        return controller.get();
    }

    /** An already linked device whose name is set, as after an earlier start. */
    private String linked() {
        PrefsStore.setStringPref(app, "PREF_SYNC_MY_DEVICE_LABEL", "Test phone");
        return SyncTestSupport.signIn(app);
    }

    private SyncActivity startConnected() throws Exception {
        SyncActivity activity = start();
        SyncTestSupport.await("connected", () -> SyncActivity.connectionState == SyncState.CONNECTED);
        return activity;
    }

    private static Dialog awaitDialog(String what, int viewId) throws Exception {
        SyncTestSupport.await(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog awaitAlert(String what, String text) throws Exception {
        SyncTestSupport.await(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void signInWith(Dialog login, String password) {
        ((EditText) login.findViewById(R.id.pSyncLogin)).setText(password);
        login.findViewById(R.id.okSyncLogin).performClick();
    }

    private static List<String> children(SyncActivity activity, int group) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < activity.folderAdapter.getChildrenCount(group); i++) {
            names.add(activity.folderAdapter.getChildItem(group, i).name);
        }
        return names;
    }

    private static Intent clickChild(SyncActivity activity, int group, int child) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.syncFolderList);
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartSignsInNamesTheDeviceAndFillsTheGroups() throws Exception {
        String email = "user-" + UUID.randomUUID() + "@sync.test";
        cloud.addAccount(email, LicenseManager.computePassId(email, "right-password"));
        LicenseManager.setSecondaryName(app, email);
        SyncCloudServer.Container online = cloud.container(email, "Online Files");
        File folder = make("Documents");
        folder.mkdirs();
        SyncCache.addSyncedFolder(app, folder.getPath(), online.id + ":" + online.rootId);
        SyncCache.addFavorite(app, online.id + ":" + UUID.randomUUID(), "photo.jpg", "photo.jpg");
        SyncActivity activity = start();

        // the sign-in dialog, with the licence's account; a wrong password fails on screen
        Dialog login = awaitDialog("the sign-in dialog", R.id.uSyncLogin);
        assertEquals(email, ((EditText) login.findViewById(R.id.uSyncLogin)).getText().toString());
        signInWith(login, "wrong-password");
        AlertDialog error = awaitAlert("the sign-in error", "Invalid e-mail address or password");
        assertEquals(SyncState.ERROR, SyncActivity.connectionState);
        assertFalse(SyncDeviceManager.getInstance(app).isConnected());

        // retry with the right one: the device is registered, then named
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signInWith(awaitDialog("the sign-in dialog again", R.id.uSyncLogin), "right-password");
        AlertDialog naming = awaitAlert("the device-name dialog", app.getString(R.string.sync_name_device_message));
        assertTrue(SyncDeviceManager.getInstance(app).isConnected());
        ((EditText) shadowOf(naming).getView()).setText("Kitchen tablet");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SyncTestSupport.await("connected", () -> SyncActivity.connectionState == SyncState.CONNECTED);
        assertNotNull(cloud.container(email, "Kitchen tablet"));
        assertEquals(email, PrefsStore.getStringPref(app, "PREF_SYNC_VOGUE_USER", ""));

        // local volumes (this device), remote containers, synced folders and favorites
        assertEquals(3, activity.folderAdapter.getGroupCount());
        assertTrue(activity.folderAdapter.isLocalGroup(0));
        assertTrue(activity.folderAdapter.isRemoteGroup(1));
        assertTrue(activity.folderAdapter.isSyncedGroup(2));
        assertEquals(List.of("Online Files", "Kitchen tablet"), children(activity, 1));
        assertEquals(List.of(app.getString(R.string.sync_title_my_favorites), "Documents"), children(activity, 2));
        assertEquals(online.id + ":" + online.rootId, SyncActivity.getPathIndex().get("Online Files"));
        assertEquals(app.getString(R.string.sync_state_connected),
                ((TextView) activity.findViewById(R.id.syncStatusText)).getText().toString());
    }

    @Test
    public void tabsSwitchPagesGroupsOpenTheirBrowsersAndMediaIsUploaded() throws Exception {
        String email = linked();
        SyncCloudServer.Container online = cloud.container(email, "Online Files");
        File folder = make("Music");
        folder.mkdirs();
        SyncCache.addSyncedFolder(app, folder.getPath(), online.id + ":" + online.rootId);
        // the queue is built and running before the upload threads reach it
        TransferQueue queue = SyncTestSupport.startQueue(app);
        SyncActivity activity = startConnected();

        activity.findViewById(R.id.syncCameraTab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncCameraPage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.syncFilesPage).getVisibility());
        activity.findViewById(R.id.syncViewMediaButton).performClick();
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowsePicturesActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(SyncDeviceManager.getInstance(app).getMediaFolderPath(false), pictures.getStringExtra("album-url"));
        activity.findViewById(R.id.syncFilesTab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncFilesPage).getVisibility());

        // an empty local group opens the storage root
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.syncFolderList);
        list.performItemClick(null, 0, 0);
        Intent local = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseLocalActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(FileUtils.getStorageRoot(), local.getStringExtra("root-url"));
        // a remote container: its id and root folder
        Intent remote = clickChild(activity, 1, 0);
        assertEquals(BrowseDeviceActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(online.id + ":" + online.rootId, remote.getStringExtra("root-url"));
        assertEquals("Online Files", remote.getStringExtra("root-name"));
        // a synced folder: the local folder and its remote copy
        Intent synced = clickChild(activity, 2, 0);
        assertEquals(BrowseMagicActivity.class.getName(), synced.getComponent().getClassName());
        assertEquals(folder.getPath(), synced.getStringExtra("root-url"));
        assertEquals(online.id + ":" + online.rootId, synced.getStringExtra("root-rpath"));

        // capture: the camera's picture is uploaded to the media folder
        activity.onContextItemSelected(new RoboMenuItem(SyncActivity.MENU_CAPTURE_MEDIA));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = make("IMG_1.jpg");
        Files.write(shot.toPath(), "captured".getBytes());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // pick: the chosen file is uploaded too
        File picked = make("picked.jpg");
        Files.write(picked.toPath(), "picked".getBytes());
        activity.onContextItemSelected(new RoboMenuItem(SyncActivity.MENU_PICK_MEDIA));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String mediaFolder = SettingsStore.get(app, "SS_MyDeviceMediafolderGUID", "");
        SyncTestSupport.await("the uploads", queue, () -> cloud.child(email, mediaFolder, shot.getName()) != null
                && cloud.child(email, mediaFolder, "picked.jpg") != null
                && cloud.child(email, mediaFolder, "picked.jpg").hash.length() > 0
                && cloud.child(email, mediaFolder, shot.getName()).hash.length() > 0);
        assertEquals("captured", new String(cloud.child(email, mediaFolder, shot.getName()).data));
    }

    @Test
    public void renameVersionInfoHelpCacheCleanupAndUnlink() throws Exception {
        String email = linked();
        File cache = new File(FileUtils.getServerCacheDir(), "old.jpg");
        Files.write(cache.toPath(), "x".getBytes());
        cache.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        SyncActivity activity = startConnected();

        // cache cleanup: old server-cache files go at start, then not again within 7 hours
        SyncTestSupport.await("the cleanup", () -> !cache.exists());
        assertTrue(PrefsStore.getLongPrefOrDefault(app, "PREF_SYNC_CACHE_LAST_CLEANUP") > 0);
        Files.write(cache.toPath(), "x".getBytes());
        cache.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        activity.findViewById(R.id.syncRefreshButton).performClick();
        SyncTestSupport.await("connected again", () -> SyncActivity.connectionState == SyncState.CONNECTED);
        assertTrue(cache.exists());

        // rename: the container on the server, then the list after the reconnect
        shadowOf(activity).clickMenuItem(SyncActivity.MENU_RENAME);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Garden phone");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.syncFolderList);
        SyncTestSupport.await("the rename", () -> "Garden phone".equals(((TextView) activity.folderAdapter
                .getGroupView(0, false, null, list).findViewById(R.id.tvGroupName)).getText().toString()));
        assertNotNull(cloud.container(email, "Garden phone"));

        // version info: the version, the state and the account
        shadowOf(activity).clickMenuItem(SyncActivity.MENU_VERSION_INFO);
        awaitAlert("the version info", email);
        String info = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(info, info.contains(app.getString(R.string.sync_state_connected)));

        // help opens the help page in a browser
        shadowOf(activity).clickMenuItem(SyncActivity.MENU_HELP);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(activity.helpUrl, help.getDataString());

        // unlink: the linked device is deleted on the server and the screen closes
        shadowOf(activity).clickMenuItem(SyncActivity.MENU_UNLINK);
        SyncTestSupport.await("the unlink", activity::isFinishing);
        assertFalse(SyncDeviceManager.getInstance(app).isConnected());
        assertTrue(cloud.requests().stream().anyMatch(r -> r.startsWith("DELETE /v1/OnlineStorage/LinkedDevices(") && r.endsWith(" 204")));
        assertEquals(SyncState.DISCONNECTED, SyncActivity.connectionState);
    }

    @Test
    public void connectSyncsTheSyncedFoldersAndRefreshesTheList() throws Exception {
        String email = linked();
        SyncCloudServer.Container online = cloud.container(email, "Online Files");
        File folder = make("Notes");
        folder.mkdirs();
        Files.write(new File(folder, "todo.txt").toPath(), "milk".getBytes());
        SyncCache.addSyncedFolder(app, folder.getPath(), online.id + ":" + online.rootId);
        TransferQueue queue = SyncTestSupport.startQueue(app);
        SyncActivity activity = startConnected();

        assertEquals(List.of("Notes"), children(activity, 2));
        SyncTestSupport.await("the folder sync", queue, () -> cloud.child(email, online.rootId, "todo.txt") != null
                && "milk".equals(new String(cloud.child(email, online.rootId, "todo.txt").data)));
    }

    @Test
    public void aSetSyncPinLocksTheScreenUntilItIsEntered() throws Exception {
        linked();
        PrefsStore.setBooleanPref(app, "PREF_SYNC_SETTINGS_USEPIN", true);
        PrefsStore.setStringPref(app, "PREF_SYNC_SETTINGS_PCODEH", HashUtil.md5String("1234"));
        SyncActivity activity = start();

        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        assertNotNull(pin.findViewById(R.id.pinbox1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.syncPages).getVisibility());
        assertEquals(SyncState.DISCONNECTED, SyncActivity.connectionState);

        // a wrong PIN keeps it locked and costs an attempt
        for (int id : new int[] {R.id.vBtn9, R.id.vBtn9, R.id.vBtn9, R.id.vBtn9}) {
            pin.findViewById(id).performClick();
        }
        assertEquals(app.getString(R.string.sync_pin_code_incorrect),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(pin.isShowing());
        assertEquals(2, activity.pinAttemptsLeft);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.syncPages).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the right one opens the screen, which then connects
        for (int id : new int[] {R.id.vBtn1, R.id.vBtn2, R.id.vBtn3, R.id.vBtn4}) {
            pin.findViewById(id).performClick();
        }
        assertFalse(pin.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.syncPages).getVisibility());
        SyncTestSupport.await("connected", () -> SyncActivity.connectionState == SyncState.CONNECTED);
    }
}
