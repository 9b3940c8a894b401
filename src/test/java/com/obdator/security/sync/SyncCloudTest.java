package com.obdator.security.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdator.security.PrefsStore;
import com.obdator.standins.SyncCloudServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Y1: sign-in, device registration, containers, the storage calls and the local cache, against the
 * online-storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncCloudTest extends SyncTestSupport {
    private String email;

    @Before
    public void setUp() throws Exception {
        email = "user-" + UUID.randomUUID() + "@sync.test";
        cloud.addAccount(email, "secret-hash");
    }

    private SyncDeviceManager register() {
        SyncDeviceManager dm = SyncDeviceManager.getInstance(app);
        assertEquals("OK", dm.register("KEY-1", email, "secret-hash", "key"));
        return dm;
    }

    @Test
    public void signInRegistersTheDeviceAndFailuresLeaveItUnlinked() {
        SyncDeviceManager dm = SyncDeviceManager.getInstance(app);
        // wrong password: the server's message comes back and nothing is stored
        assertEquals("Invalid e-mail address or password", dm.register("KEY-1", email, "wrong", "key"));
        assertFalse(dm.isConnected());
        assertEquals("", SettingsStore.get(app, "SS_DeviceSecret", ""));
        // no answer from the sign-in service at all
        PrefsStore.setStringPref(app, "PREF_SYNC_SIGNIN_URL", "https://127.0.0.1:1/authenticate");
        assertEquals("ERR", dm.register("KEY-1", email, "secret-hash", "key"));
        PrefsStore.setStringPref(app, "PREF_SYNC_SIGNIN_URL", cloud.signInUrl());

        register();
        assertTrue(dm.isConnected());
        assertTrue(SettingsStore.get(app, "SS_DeviceSecret", "").length() > 0);
        assertEquals(email, SettingsStore.get(app, "SS_Name", ""));
        assertTrue(SettingsStore.get(app, "SS_DeviceServerId", "").length() > 0);
    }

    @Test
    public void connectFindsOrCreatesTheDeviceContainerThenRenamesAndUnlinks() {
        SyncDeviceManager dm = register();
        List<?> containers = dm.refreshContainers();
        assertEquals(2, containers.size());
        SyncCloudServer.Container mine = cloud.container(email, dm.getDeviceName());
        assertEquals("MobileContainer", mine.type);
        assertEquals(mine.id, dm.getContainerGuid());
        assertEquals(mine.id + ":" + mine.rootId, dm.getContainerPath(false));
        SyncCloudServer.Item media = cloud.child(email, mine.rootId, "Media Files");
        assertEquals(mine.id + ":" + media.id, dm.getMediaFolderPath(false));
        // a second connect finds them again
        assertEquals(2, dm.refreshContainers().size());
        assertEquals(mine.id + ":" + media.id, dm.getMediaFolderPath(false));
        // a failed listing keeps the stored media folder
        ReflectionHelpers.setField(dm, "api", new StorageApiClient(dm) {
            @Override
            public JSONObject listChildren(String containerId, String folderId, JSONObject prev) throws IOException {
                throw new IOException("offline");
            }
        });
        assertEquals(mine.id + ":" + media.id, dm.getMediaFolderPath(true));
        ReflectionHelpers.setField(dm, "api", null);

        assertTrue(dm.getApi().renameContainer(dm.getContainerGuid(), "Travel phone"));
        dm.refreshContainers();
        assertEquals("Travel phone", dm.getDeviceName());
        assertEquals("Travel phone", dm.getContainerNameByGuid(mine.id));

        dm.unlink();
        assertFalse(dm.isConnected());
        assertEquals("", SettingsStore.get(app, "SS_DeviceSecret", ""));
        assertTrue(cloud.requests().contains("DELETE /v1/OnlineStorage/LinkedDevices(guid'"
                + SettingsStore.get(app, "SS_DeviceServerId", "") + "') 204"));
    }

    @Test
    public void filesAreCreatedUploadedDownloadedBrowsedAndDeleted() throws Exception {
        SyncDeviceManager dm = register();
        dm.refreshContainers();
        StorageApiClient api = dm.getApi();
        String c = dm.getContainerGuid();
        String root = dm.getContainerRoot();
        String docs = api.getContainerId(c, root, "Docs");
        File local = new File(app.getFilesDir(), "a.txt");
        byte[] bytes = "hello sync".getBytes("UTF-8");
        Files.write(local.toPath(), bytes);

        // the upload creates the empty file item under the existing folder, then sends the bytes
        assertTrue(SyncCache.uploadFile(app, local.getPath(), c + ":" + root, "Docs/a.txt", null));
        SyncCloudServer.Item item = cloud.child(email, docs, "a.txt");
        assertArrayEquals(bytes, item.data);
        assertEquals("__root/Docs/a.txt", api.getItemPath(c, item.id));
        // the same bytes again: the server answers 412 and that counts as done
        assertTrue(api.uploadFile(c, item.id, local.getPath(), null, null));
        List<String> requests = cloud.requests();
        assertEquals("PUT /v1/OnlineStorage/FileStream 412", requests.get(requests.size() - 1));

        HashMap<?, ?> listing = SyncCache.getFolderListing(app, c + ":" + docs);
        assertEquals("10", ((Map<?, ?>) listing.get("a.txt")).get("size"));

        // back down, through the progress-reporting connection the queue uses
        File back = new File(app.getFilesDir(), "back/a.txt");
        final long[] progress = new long[1];
        TransferListener listener = new TransferListener() {
            public boolean reportProgress(long current, long total) {
                progress[0] = current;
                return true;
            }

            public boolean shouldCancel() {
                return false;
            }
        };
        assertTrue(SyncCache.downloadFile(app, c + ":" + item.id, back.getPath(), new StringBuilder(), listener));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        assertEquals(10, progress[0]);
        // a folder in the way: the failed copy out of the cache is reported and the cached copy kept
        File blocked = new File(app.getFilesDir(), "blocked/a.txt");
        blocked.mkdirs();
        assertFalse(SyncCache.downloadFile(app, c + ":" + item.id, blocked.getPath(), new StringBuilder(), null));
        assertTrue(new File(FileUtils.getServerCacheDir() + item.hash + ".txt").exists());
        // an empty file is created on the server but not listed
        assertNotNull(api.getFileId(c, docs, "empty.txt"));

        SyncCache.refreshInBackground(app, c + ":" + item.id);
        for (int i = 0; i < 100 && cloud.child(email, docs, "a.txt") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(cloud.child(email, docs, "a.txt"));
        assertNotNull(cloud.child(email, docs, "empty.txt"));
        assertTrue(SyncCache.getFolderListing(app, c + ":" + docs).isEmpty());
    }

    @Test
    public void theChangeFeedReloadsOnlyChangedFoldersAndStaleRowsArePurged() throws Exception {
        SyncDeviceManager dm = register();
        dm.refreshContainers();
        StorageApiClient api = dm.getApi();
        String c = dm.getContainerGuid();
        String root = dm.getContainerRoot();
        String a = api.getContainerId(c, root, "A");
        String b = api.getContainerId(c, root, "B");
        SyncCache.getFolderListing(app, c + ":" + a);
        SyncCache.getFolderListing(app, c + ":" + b);
        SyncCache.getFolderListing(app, c + ":" + root);

        // changed by another device; the cached generation is a minute old
        api.createFolder(c, a, "New");
        ((SyncProgress) ((Map<?, ?>) ReflectionHelpers.getStaticField(SyncCache.class, "containerCache")).get(c)).bytesTotal = 0;
        int before = cloud.requests().size();
        assertTrue(SyncCache.getFolderListing(app, c + ":" + a).containsKey("New"));
        assertTrue(SyncCache.getFolderListing(app, c + ":" + b).isEmpty());
        List<String> requests = cloud.requests().subList(before, cloud.requests().size());
        assertTrue(requests.contains("POST /v1/OnlineStorage/Sync/DownloadChanges 200"));
        assertTrue(requests.contains("GET /v1/OnlineStorage/Items(ContainerID=guid'" + c + "',ID=guid'" + a + "')/Children 200"));
        assertFalse(requests.contains("GET /v1/OnlineStorage/Items(ContainerID=guid'" + c + "',ID=guid'" + b + "')/Children 200"));

        // a favorite stays through the weekly purge, the other rows go
        SyncCache.addFavorite(app, c + ":" + b, "B", "B");
        ReflectionHelpers.setStaticField(SyncCache.class, "lastPurgeTime", new Date().getTime() - 8L * 24 * 3600 * 1000);
        ReflectionHelpers.setStaticField(SyncCache.class, "instance", null);
        SQLiteDatabase db = SyncCache.getInstance(app).getDatabase();
        Cursor rows = db.query("remote_items", new String[] {"item_id"}, null, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(b, rows.getString(0));
        rows.close();
        assertEquals(0, db.query("folders", null, null, null, null, null, null).getCount());
    }

    @Test
    public void listingsFollowNextPagesAndReadServerDates() throws Exception {
        SyncDeviceManager dm = register();
        dm.refreshContainers();
        StorageApiClient api = dm.getApi();
        String c = dm.getContainerGuid();
        String many = api.getContainerId(c, dm.getContainerRoot(), "Many");
        for (int i = 0; i < SyncCloudServer.PAGE_SIZE + 5; i++) {
            api.createFolder(c, many, "f" + i);
        }
        HashMap<?, ?> listing = SyncCache.getFolderListing(app, c + ":" + many);
        assertEquals(SyncCloudServer.PAGE_SIZE + 5, listing.size());
        SyncCloudServer.Item f24 = cloud.child(email, many, "f24");
        assertEquals(FileUtils.formatDate(new Date(f24.modified)), ((Map<?, ?>) listing.get("f24")).get("timestamp"));
        SyncFile file = api.getItemInfo(c, f24.id);
        assertEquals(f24.modified, file.getLastModified());
        assertNull(FileUtils.parseJsonDate("/Date(1000+0100)/"));
    }

    @Test
    public void a401SignsInAgainAndTheRetryCarriesTheNewSecret() {
        SyncDeviceManager dm = register();
        String rejected = SettingsStore.get(app, "SS_DeviceSecret", "");
        cloud.unlinkDevices(email);
        int before = cloud.requests().size();
        dm.getApi().listStorageContainers();
        List<String> requests = cloud.requests().subList(before, cloud.requests().size());
        assertTrue(requests.get(0).endsWith(" 401"));
        assertEquals(requests.get(0).replace(" 401", " 200"), requests.get(requests.size() - 1));
        assertFalse(rejected.equals(SettingsStore.get(app, "SS_DeviceSecret", "")));
        assertTrue(dm.isConnected());
    }
}
