package com.obdator.security.sync;

import static com.obdator.security.sync.SyncTestSupport.await;
import static com.obdator.security.sync.SyncTestSupport.awaitListing;
import static com.obdator.security.sync.SyncTestSupport.confirm;
import static com.obdator.security.sync.SyncTestSupport.menu;
import static com.obdator.security.sync.SyncTestSupport.open;
import static com.obdator.security.sync.SyncTestSupport.position;
import static com.obdator.security.sync.SyncTestSupport.read;
import static com.obdator.security.sync.SyncTestSupport.state;
import static com.obdator.security.sync.SyncTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.security.PrefsStore;
import com.obdator.security.complete.R;
import com.obdator.standins.SyncCloudServer;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Y3: the local, device, synced-folder, folder-picker and picture browsers, the media upload and
 * folder sync, started with the extras SyncActivity gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncBrowseTest extends SyncTestSupport {
    private String email;
    private SyncDeviceManager dm;
    private StorageApiClient api;
    private String c;

    @Before
    public void setUp() throws Exception {
        email = SyncTestSupport.signIn(app);
        dm = SyncDeviceManager.getInstance(app);
        api = dm.getApi();
        c = dm.getContainerGuid();
    }

    private <T extends Activity> T start(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(app, type)).setup().get();
    }

    private Intent localVolume(File dir) {
        return new Intent().putExtra("root-url", dir.getPath()).putExtra("root-lpath", dir.getPath())
                .putExtra("root-rpath", dm.getContainerPath(false)).putExtra("root-syncable", true)
                .putExtra("root-name", dir.getName());
    }

    private Intent remoteFolder(String containerAndFolder, String name) {
        return new Intent().putExtra("root-url", containerAndFolder).putExtra("root-rpath", containerAndFolder)
                .putExtra("root-syncable", true).putExtra("root-name", name);
    }

    /** Answers the folder picker the browser opened, as if the user chose folder. */
    private void pickFolder(Activity browser, String folder) {
        ShadowActivity.IntentForResult picker = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(BrowseFoldersActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(browser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("folder-result", folder)
                .putExtra("folder-passthru", picker.intent.getStringArrayExtra("folder-passthru")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLocalBrowserOpensRenamesDeletesCopiesUploadsAndKeepsTheDefaultFolder() throws Exception {
        File docs = new File(FileUtils.getStorageRoot() + "docs");
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "b.txt"), "beta");
        write(new File(docs, "sub/s1.txt"), "one");
        BrowseLocalActivity browser = start(BrowseLocalActivity.class, localVolume(docs));
        awaitListing(browser, "sub", "a.txt", "b.txt");

        menu(browser, 1, position(browser, "a.txt")); // open
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(docs, "a.txt").getPath(), view.getData().getPath());

        menu(browser, 4, position(browser, "a.txt")); // rename
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("c.txt");
        confirm();
        awaitListing(browser, "sub", "b.txt", "c.txt");
        menu(browser, 2, position(browser, "b.txt")); // delete
        confirm();
        awaitListing(browser, "sub", "c.txt");
        assertFalse(new File(docs, "b.txt").exists());

        menu(browser, 3, position(browser, "c.txt")); // copy, into the folder picked
        pickFolder(browser, new File(docs, "sub").getPath() + "/");
        assertEquals("alpha", read(new File(docs, "sub/c.txt")));

        menu(browser, 6, position(browser, "c.txt")); // upload
        await("the upload", () -> cloud.find(email, "c.txt") != null && cloud.find(email, "c.txt").data.length == 5);
        SyncTestSupport.awaitTransfer();
        awaitListing(browser, "sub", "c.txt");
        SyncTestSupport.setOnline(app, false);
        menu(browser, 6, position(browser, "c.txt")); // offline: queued
        assertEquals(new File(docs, "c.txt").getPath(), TransferQueueFacade.queueFor(app).getItem(0).getFileName());
        SyncTestSupport.setOnline(app, true);

        menu(browser, 24, position(browser, "sub")); // folder upload: the files found, then queued
        assertEquals("Found 2 files (8 bytes). Upload them?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        SyncTestSupport.startQueue(app);
        TransferQueueFacade.startTransfers(app);
        await("the folder upload", () -> cloud.find(email, "s1.txt") != null);

        menu(browser, 29, position(browser, "sub")); // default folder, restored on the next visit
        assertEquals(new File(docs, "sub").getPath(), PrefsStore.getStringPref(app, "SYNC_LOCAL_DEFAULT_FOLDER", ""));
        BrowseLocalActivity again = start(BrowseLocalActivity.class, localVolume(docs));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitListing(again, "..", "c.txt", "s1.txt");
        assertEquals(new File(docs, "sub").getPath(), again.getCurrentPath());
    }

    @Test
    public void theDeviceBrowserShowsTheTreeItemInfoAndDownloads() throws Exception {
        SyncCloudServer.Container online = cloud.container(email, "Online Files");
        String docs = api.getContainerId(online.id, online.rootId, "Docs");
        cloud.addFile(email, docs, "report.txt", "report".getBytes("UTF-8"), System.currentTimeMillis());
        cloud.addFile(email, docs, "notes.txt", "notes".getBytes("UTF-8"), System.currentTimeMillis());
        BrowseDeviceActivity browser = start(BrowseDeviceActivity.class,
                remoteFolder(online.id + ":" + online.rootId, "Online Files"));
        awaitListing(browser, "Docs");
        open(browser, "Docs");
        awaitListing(browser, "..", "notes.txt", "report.txt");

        menu(browser, 11, position(browser, "report.txt")); // item info: its path
        await("the item info", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Online Files/Docs/report.txt".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        File downloads = new File(app.getFilesDir(), "dl");
        menu(browser, 5, position(browser, "report.txt")); // download to a folder
        pickFolder(browser, downloads.getPath() + "/");
        await("the download", () -> new File(downloads, "report.txt").exists());
        SyncTestSupport.awaitTransfer();
        assertEquals("report", read(new File(downloads, "report.txt")));
        awaitListing(browser, "..", "notes.txt", "report.txt");

        open(browser, "..");
        awaitListing(browser, "Docs");
        SyncTestSupport.startQueue(app);
        menu(browser, 23, position(browser, "Docs")); // folder download, through the queue
        pickFolder(browser, downloads.getPath() + "/");
        await("the folder download", () -> new File(downloads, "Docs/notes.txt").exists()
                && new File(downloads, "Docs/report.txt").exists());
    }

    @Test
    public void theDeviceBrowserSyncsFavoritesAndDeletesOnTheServer() throws Exception {
        SyncCloudServer.Container online = cloud.container(email, "Online Files");
        SyncCloudServer.Item report = cloud.addFile(email, online.rootId, "report.txt", "v1".getBytes("UTF-8"),
                System.currentTimeMillis() - 3600000);
        cloud.addFile(email, online.rootId, "old.txt", "old".getBytes("UTF-8"), System.currentTimeMillis());
        BrowseDeviceActivity browser = start(BrowseDeviceActivity.class,
                remoteFolder(online.id + ":" + online.rootId, "Online Files"));
        awaitListing(browser, "old.txt", "report.txt");
        String url = online.id + ":" + report.id;

        menu(browser, 9, position(browser, "report.txt")); // synchronize: a favorite, copied here
        File favorite = new File(BrowseBaseActivity.getFavoritesDir(), "report.txt");
        await("the favorite", () -> favorite.exists() && favorite.length() == 2);
        assertTrue(SyncCache.isFavorite(app, url));
        SyncTestSupport.awaitTransfer();
        awaitListing(browser, "old.txt", "report.txt");
        assertEquals("ok", state(browser, "report.txt"));

        write(favorite, "v2 local");
        favorite.setLastModified(System.currentTimeMillis());
        browser.refresh();
        await("the local change", () -> browser.listView.isEnabled() && "up".equals(state(browser, "report.txt")));
        menu(browser, 8, position(browser, "report.txt")); // sync now
        await("the upload", () -> new String(report.data).equals("v2 local"));
        SyncTestSupport.awaitTransfer();
        awaitListing(browser, "old.txt", "report.txt");

        menu(browser, 10, position(browser, "report.txt")); // unsynchronize, deleting the copy here
        confirm();
        assertFalse(SyncCache.isFavorite(app, url));
        assertFalse(favorite.exists());
        awaitListing(browser, "old.txt", "report.txt");

        menu(browser, 2, position(browser, "old.txt")); // delete on the server
        confirm();
        await("the server delete", () -> cloud.find(email, "old.txt") == null);
    }

    @Test
    public void theSyncedFolderBrowserShowsEachFileAgainstItsRemoteCopy() throws Exception {
        String folder = api.getContainerId(c, dm.getContainerRoot(), "Synced");
        long then = (System.currentTimeMillis() - 7200000) / 2000 * 2000; // an even second
        File local = new File(FileUtils.getStorageRoot() + "synced");
        for (String name : new String[] {"ok.txt", "up.txt", "down.txt", "error.txt"}) {
            cloud.addFile(email, folder, name, "remote".getBytes("UTF-8"), then);
        }
        cloud.addFile(email, folder, "remote-only.txt", "remote".getBytes("UTF-8"), then);
        write(new File(local, "ok.txt"), "remote");
        write(new File(local, "up.txt"), "local").setLastModified(then + 3600000);
        write(new File(local, "down.txt"), "local").setLastModified(then - 3600000);
        write(new File(local, "error.txt"), "local").setLastModified(then);
        write(new File(local, "local-only.txt"), "local");
        SyncCache.addSyncedFolder(app, local.getPath(), c + ":" + folder);

        BrowseMagicActivity browser = start(BrowseMagicActivity.class, new Intent()
                .putExtra("root-url", local.getPath()).putExtra("root-lpath", local.getPath())
                .putExtra("root-rpath", c + ":" + folder).putExtra("root-name", "synced"));
        awaitListing(browser, "down.txt", "error.txt", "local-only.txt", "ok.txt", "remote-only.txt", "up.txt");
        assertEquals("ok", state(browser, "ok.txt"));
        assertEquals("up", state(browser, "up.txt"));
        assertEquals("down", state(browser, "down.txt"));
        assertEquals("error", state(browser, "error.txt"));
        assertEquals("up-red", state(browser, "local-only.txt"));
        assertEquals("down-red", state(browser, "remote-only.txt"));
    }

    @Test
    public void theFolderPickerReturnsTheChosenLocalOrRemoteFolder() throws Exception {
        SyncCloudServer.Container online = cloud.container(email, "Online Files");
        api.getContainerId(online.id, online.rootId, "Docs");
        File docs = new File(FileUtils.getStorageRoot() + "docs");
        write(new File(docs, "file.txt"), "not a folder");
        SyncActivity.pathIndex.put("Online Files", online.id + ":" + online.rootId);
        Activity caller = Robolectric.setupActivity(Activity.class);

        for (int choice = 0; choice < 2; choice++) {
            BrowseFoldersActivity.launchFolderBrowser(caller, 7, new String[] {"what"}, true, true);
            AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = (ListView) shadowOf(choices).getView();
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ((choice == 0) == list.getAdapter().getItem(i).equals(FileUtils.getStorageRoot())) {
                    row = i;
                }
            }
            list.performItemClick(null, row, row);
            ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
            assertEquals(7, started.requestCode);
            BrowseFoldersActivity picker = Robolectric.buildActivity(BrowseFoldersActivity.class, started.intent).setup().get();
            await("the folders", () -> picker.listView.isEnabled() && (SyncTestSupport.names(picker).contains("docs")
                    || SyncTestSupport.names(picker).contains("Docs")));
            open(picker, choice == 0 ? "docs" : "Docs");
            awaitListing(picker, "..");
            picker.findViewById(R.id.buttonBarButton1).performClick(); // paste here
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(choice == 0 ? docs.getPath() + "/" : online.id + ":" + online.rootId + ":Docs/",
                    result.getStringExtra("folder-result"));
            assertArrayEquals(new String[] {"what"}, result.getStringArrayExtra("folder-passthru"));
        }
    }

    @Test
    public void thePicturesBrowserShowsServerThumbnailsAndOpensDownloadsAndDeletes() throws Exception {
        String pics = api.getContainerId(c, dm.getContainerRoot(), "Pics");
        cloud.addFile(email, pics, "p1.png", SyncTestSupport.png(400, 300), System.currentTimeMillis());
        cloud.addFile(email, pics, "p2.png", SyncTestSupport.png(200, 200), System.currentTimeMillis());
        cloud.addFile(email, pics, "notes.txt", "no picture".getBytes("UTF-8"), System.currentTimeMillis());
        BrowsePicturesActivity browser = start(BrowsePicturesActivity.class, new Intent()
                .putExtra("album-url", c + ":" + pics).putExtra("album-caption", "Pics"));
        await("the pictures", () -> browser.pictureSource != null && browser.pictureSource.size() == 2
                && browser.pictureSource.getItem(0).thumbnail != null && browser.pictureSource.getItem(1).thumbnail != null
                && browser.pictureListView.getAdapter() != null);
        assertEquals("Pics", ((TextView) browser.findViewById(R.id.myCaption)).getText().toString());
        int p1 = "p1.png".equals(browser.pictureSource.getName(0)) ? 0 : 1;

        menu(browser, 1, p1); // open: downloaded, then viewed
        await("the viewer", () -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());

        File downloads = new File(app.getFilesDir(), "pics");
        menu(browser, 3, p1); // download to a folder
        pickFolder(browser, downloads.getPath() + "/");
        await("the download", () -> new File(downloads, "p1.png").length() == cloud.find(email, "p1.png").data.length);

        menu(browser, 4, p1); // delete
        confirm();
        assertEquals(1, browser.pictureSource.size());
        await("the server delete", () -> cloud.find(email, "p1.png") == null);
    }

    @Test
    public void theMediaUploadQueuesTheChosenPicturesForTheMediaFolder() throws Exception {
        String root = FileUtils.getStorageRoot();
        File a = new File(root + "DCIM/a.png");
        a.getParentFile().mkdirs();
        java.nio.file.Files.write(a.toPath(), SyncTestSupport.png(300, 200));
        java.nio.file.Files.write(new File(root + "DCIM/b.png").toPath(), SyncTestSupport.png(100, 100));
        write(new File(root + "DCIM/clip.mp4"), "not really a video");
        write(new File(root + "DCIM/notes.txt"), "not media");
        write(new File(root + "Hidden/.nomedia"), "");
        java.nio.file.Files.write(new File(root + "Hidden/c.png").toPath(), SyncTestSupport.png(10, 10));
        Activity host = Robolectric.setupActivity(Activity.class);

        MediaScanTask scan = new MediaScanTask(host);
        scan.execute(); // as SyncActivity starts it
        await("the picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.ListView01) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(picker).getView().findViewById(R.id.ListView01);
        UploadQueueAdapter adapter = (UploadQueueAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, list);
        }
        await("the local thumbnails", () -> adapter.thumbnailCache.get(a.getPath()) != null);
        int clip = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("clip.mp4".equals(scan.toggleList.getItem(i).name)) {
                clip = i;
            }
        }
        list.performItemClick(null, clip, clip); // leave the video out
        TextView summary = (TextView) shadowOf(picker).getView().findViewById(R.id.myCaption);
        assertEquals("2 files selected (" + (a.length() + new File(root + "DCIM/b.png").length()) + " bytes)",
                summary.getText().toString());

        SyncTestSupport.startQueue(app);
        confirm();
        String media = SettingsStore.get(app, "SS_MyDeviceMediafolderGUID", "");
        await("the uploads", () -> cloud.child(email, media, "a.png") != null && cloud.child(email, media, "b.png") != null
                && cloud.child(email, media, "a.png").data.length == a.length());
        assertNull(cloud.find(email, "clip.mp4"));
        assertNull(cloud.find(email, "c.png"));
    }

    @Test
    public void folderSyncSendsLocalFilesUpAndRemoteFilesDown() throws Exception {
        File photos = new File(FileUtils.getStorageRoot() + "work/Photos");
        write(new File(photos, "local.txt"), "from the phone");
        File work = photos.getParentFile();
        String remoteWork = api.getContainerId(c, dm.getContainerRoot(), "Photos");
        cloud.addFile(email, remoteWork, "remote.txt", "from the web".getBytes("UTF-8"), System.currentTimeMillis());
        SyncTestSupport.startQueue(app);
        BrowseLocalActivity browser = start(BrowseLocalActivity.class, localVolume(work));
        awaitListing(browser, "Photos");

        menu(browser, 26, position(browser, "Photos")); // synchronize the folder
        await("both ways", () -> new File(photos, "remote.txt").exists() && cloud.find(email, "local.txt") != null);
        assertEquals("from the web", read(new File(photos, "remote.txt")));
        assertEquals(remoteWork, cloud.find(email, "local.txt").parentId);
        assertTrue(SyncCache.isFolderSyncedByPath(app, photos.getPath(), null));
    }
}
