package com.obdator.security.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.security.PrefsStore;
import com.obdator.security.complete.R;
import com.obdator.standins.SyncCloudServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Y2: the transfer queue, its retry alarm, its notifications and the transfer status screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncQueueTest extends SyncTestSupport {
    private String email;
    private SyncDeviceManager dm;

    @Before
    public void setUp() throws Exception {
        email = SyncTestSupport.signIn(app);
        dm = SyncDeviceManager.getInstance(app);
    }

    private String localFile(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    private void setOnline(boolean online) {
        SyncTestSupport.setOnline(app, online);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(String title) {
        for (Notification n : notifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private SyncCloudServer.Item remote(String name) {
        return cloud.child(email, dm.getContainerRoot(), name);
    }

    @Test
    public void queuedTransfersAreSentAndPendingOnesSurviveARestart() throws Exception {
        TransferQueue queue = SyncTestSupport.startQueue(app);
        TransferQueueFacade.enqueueUpload(app, localFile("a.txt", "first file"), "a.txt");
        SyncTestSupport.await("the upload", () -> queue.getItem(0).isProcessed());
        assertArrayEquals("first file".getBytes("UTF-8"), remote("a.txt").data);

        File down = new File(app.getFilesDir(), "down");
        TransferQueueFacade.enqueueDownload(app, dm.getContainerGuid() + ":" + remote("a.txt").id, down.getPath(), "copy.txt");
        SyncTestSupport.await("the download", () -> queue.getItem(1).isProcessed());
        assertArrayEquals("first file".getBytes("UTF-8"), Files.readAllBytes(new File(down, "copy.txt").toPath()));
        assertFalse(queue.getItem(1).isError());

        // offline, the next upload waits in the saved queue
        setOnline(false);
        TransferQueueFacade.enqueueUpload(app, localFile("b.txt", "second file"), "b.txt");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(app.getFileStreamPath("BackupTransferQueue").toPath())));
        assertEquals(1, saved.getJSONArray("uploads").length());
        assertEquals(0, saved.getJSONArray("downloads").length());

        SyncTestSupport.startTransfers();
        setOnline(true);
        TransferQueue restarted = SyncTestSupport.startQueue(app);
        assertEquals(1, restarted.size());
        TransferQueueFacade.startTransfers(app);
        SyncTestSupport.await("the restored upload", () -> restarted.getItem(0).isProcessed());
        assertArrayEquals("second file".getBytes("UTF-8"), remote("b.txt").data);
        assertFalse(app.getFileStreamPath("BackupTransferQueue").exists());
    }

    @Test
    public void withoutANetworkTheQueuePausesUntilTheRetryAlarmResumesIt() throws Exception {
        TransferQueue queue = SyncTestSupport.startQueue(app);
        setOnline(false);
        TransferQueueFacade.enqueueUpload(app, localFile("c.txt", "later"), "c.txt");
        SyncTestSupport.await("the suspension", () -> notification("File transfers suspended") != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(30000, alarm.getIntervalMs());
        assertEquals("PROCESS_QUEUE_ALARM_SYNC", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertFalse(queue.getItem(0).isProcessed());

        setOnline(true);
        alarm.operation.send();
        SyncTestSupport.await("the upload", () -> queue.getItem(0).isProcessed());
        assertNotNull(remote("c.txt"));
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(notification("File transfers suspended"));

        // Wi-Fi only, on a mobile network
        PrefsStore.setBooleanPref(app, "PREF_SYNC_SETTINGS_WIFIONLY", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        TransferQueueFacade.enqueueUpload(app, localFile("d.txt", "on wifi"), "d.txt");
        SyncTestSupport.await("the retry alarm", () -> alarms().peekNextScheduledAlarm() != null);
        assertFalse(queue.getItem(1).isProcessed());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        alarms().peekNextScheduledAlarm().operation.send();
        SyncTestSupport.await("the upload on wifi", () -> queue.getItem(1).isProcessed());

        // each suspension without a success in between waits twice as long, up to 16 minutes
        SyncRetryAlarm retry = new SyncRetryAlarm(app, FileTransferStatusActivity.class, "PROCESS_QUEUE_ALARM_SYNC");
        for (long expected : new long[] {30000, 60000, 120000, 240000, 480000, 960000, 960000}) {
            retry.setActive(false);
            assertEquals(expected, alarms().peekNextScheduledAlarm().getIntervalMs());
            retry.setActive(true);
        }
    }

    @Test
    public void notificationsShowProgressThenTheCountsAndOpenTheStatusScreen() throws Exception {
        TransferQueue queue = SyncTestSupport.startQueue(app);
        Notification progress;
        synchronized (cloud) {
            // the stand-in holds its answers while the test looks at the progress notification
            TransferQueueFacade.enqueueUpload(app, localFile("e.txt", "progress"), "e.txt");
            SyncTestSupport.await("the progress notification", () -> shadowOf((NotificationManager)
                    app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000) != null);
            progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000);
        }
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(FileTransferStatusActivity.class.getName(),
                shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
        SyncTestSupport.await("the upload", () -> queue.getItem(0).isProcessed());
        SyncTestSupport.await("the completion", () -> notification("Sync complete") != null);

        // a download of an item the server does not have fails three times
        TransferQueueFacade.enqueueDownload(app, dm.getContainerGuid() + ":00000000-0000-0000-0000-000000000000",
                app.getFilesDir().getPath(), "gone.txt");
        SyncTestSupport.await("the failure", queue, () -> queue.getItem(1).isError());
        assertEquals(2, queue.getItem(1).getRetryCount());
        SyncTestSupport.await("the failure count", () -> notifications().stream().anyMatch(n ->
                "1 transfers failed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000));
        Notification done = notification("Sync complete");
        assertEquals(FileTransferStatusActivity.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private boolean select(FileTransferStatusActivity activity, int id, int position) {
        return SyncTestSupport.menu(activity, id, position);
    }

    private String row(ListView list, int position, int labelId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(labelId)).getText().toString();
    }

    @Test
    public void theStatusScreenListsTheQueueAndItsMenuChangesIt() throws Exception {
        TransferQueue queue = SyncTestSupport.startQueue(app);
        TransferQueueFacade.enqueueUpload(app, localFile("done.txt", "done"), "done.txt");
        SyncTestSupport.await("the upload", () -> queue.getItem(0).isProcessed());
        setOnline(false);
        for (String name : new String[] {"x1.txt", "x2.txt", "x3.txt"}) {
            TransferQueueFacade.enqueueUpload(app, localFile(name, name), name);
        }
        FileTransferStatusActivity activity = Robolectric.buildActivity(FileTransferStatusActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.transferListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("done.txt", row(list, 0, R.id.transferTopLabel));
        assertEquals("Uploaded", row(list, 0, R.id.transferBottomLabel));
        assertEquals("Upload pending", row(list, 1, R.id.transferBottomLabel));

        assertTrue(select(activity, 4, 3)); // move up
        assertEquals("x3.txt", row(list, 0, R.id.transferTopLabel));
        assertTrue(select(activity, 1, 0)); // cancel
        assertTrue(queue.getItem(0).isCanceled());
        assertTrue(select(activity, 5, 0)); // retry: pending again, at the end
        assertFalse(queue.getItem(3).isCanceled());
        assertEquals("x3.txt", row(list, 3, R.id.transferTopLabel));
        assertTrue(select(activity, 2, 1)); // delete x1
        assertEquals(3, queue.size());
        assertTrue(select(activity, 3, 0)); // delete all waiting; the finished upload stays
        assertEquals(1, queue.size());
        assertEquals("done.txt", row(list, 0, R.id.transferTopLabel));
        assertFalse(app.getFileStreamPath("BackupTransferQueue").exists());
    }
}
