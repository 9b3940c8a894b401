package com.obdator.security.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obdator.security.PrefsStore;
import com.obdator.standins.StandIns;
import com.obdator.standins.SyncCloudServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up of the sync tests: the sync classes keep their database, account and queue in
 * statics that outlive Robolectric's per-test application. The tests against the stand-in extend
 * it: each starts as a fresh process with the clients at the stand-in and ends the sync threads
 * it started.
 */
public abstract class SyncTestSupport {
    Application app;
    SyncCloudServer cloud;

    @Before
    public void setUpProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(app);
        cloud = StandIns.syncCloud();
    }

    @After
    public void endSyncThreads() throws Exception {
        quiesce();
    }

    /** Points the statics at this test's application and the clients at the stand-in. */
    static void reset(Context context) throws Exception {
        quiesce();
        // the app frame's own statics, as a new process has them
        Method frame = Class.forName("com.obdator.security.SecTestSupport").getDeclaredMethod("reset");
        frame.setAccessible(true);
        frame.invoke(null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // set up already, so the screens open without the setup screens in the way
        PrefsStore.setBooleanPref(context, "PREF_CONFIGURATOR_COMPLETE", true);
        SyncCache cache = (SyncCache) ReflectionHelpers.getStaticField(SyncCache.class, "instance");
        if (cache != null) {
            cache.getDatabase().close();
        }
        ReflectionHelpers.setStaticField(SyncCache.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncDeviceManager.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SyncCache.class, "containerCache")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SyncCache.class, "pathCache")).clear();
        startTransfers();
        SyncFileTransferQueue.notificationId = -1;
        SyncActivity.pathIndex.clear();
        // the shared storage starts empty
        FileUtils.deleteRecursively(new File(FileUtils.getStorageRoot()));
        new File(FileUtils.getStorageRoot()).mkdirs();
        StandIns.start(context);
    }

    /** A new account on the stand-in, signed in and connected as this device; returns its e-mail. */
    static String signIn(Context context) {
        String email = "user-" + UUID.randomUUID() + "@sync.test";
        StandIns.syncCloud().addAccount(email, "secret-hash");
        SyncDeviceManager dm = SyncDeviceManager.getInstance(context);
        assertEquals("OK", dm.register("KEY-1", email, "secret-hash", "key"));
        dm.refreshContainers();
        return email;
    }

    /** The process's transfer queue, once its worker thread takes messages. */
    static TransferQueue startQueue(Context context) throws Exception {
        final TransferQueue queue = TransferQueueFacade.queueFor(context);
        await("the queue thread", () -> handler(queue) != null);
        return queue;
    }

    /** Ends the queue thread, as the process ending would; the next queueFor builds a new one. */
    static void startTransfers() throws Exception {
        TransferQueue queue = (TransferQueue) ReflectionHelpers.getStaticField(TransferQueueFacade.class, "queue");
        if (queue != null) {
            Handler handler = handler(queue);
            if (handler != null) {
                handler.getLooper().quit();
            }
            worker(queue).interrupt();
            worker(queue).join(5000);
        }
        ReflectionHelpers.setStaticField(TransferQueueFacade.class, "queue", null);
    }

    /**
     * Ends the queue and waits for the sync threads a test started (transfers, deletes, folder
     * syncs) to finish, so none of them runs on into the next test's application.
     */
    static void quiesce() throws Exception {
        startTransfers();
        long end = System.currentTimeMillis() + 30000;
        while (busySyncThread() && System.currentTimeMillis() < end) {
            // queue threads an earlier test left behind: ended, and woken from their retry pause
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof SyncFileTransferQueue) {
                    Handler handler = (Handler) ReflectionHelpers.getField(thread, "handler");
                    if (handler != null) {
                        handler.getLooper().quit();
                    }
                    StackTraceElement[] stack = thread.getStackTrace();
                    if (stack.length > 0 && stack[0].getMethodName().startsWith("sleep")) {
                        thread.interrupt();
                    }
                }
            }
            Thread.sleep(20);
        }
    }

    private static boolean busySyncThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey() == Thread.currentThread() || stack.length == 0) {
                continue;
            }
            String top = stack[0].getClassName();
            if (top.equals("java.lang.Object") || top.endsWith(".Unsafe")) {
                continue; // waiting for work
            }
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.obdator.security.sync.")) {
                    return true;
                }
            }
        }
        return false;
    }

    static SyncFileTransferQueue worker(TransferQueue queue) throws Exception {
        return (SyncFileTransferQueue) ReflectionHelpers.getField(queue, "worker");
    }

    private static Handler handler(TransferQueue queue) {
        try {
            return (Handler) ReflectionHelpers.getField(worker(queue), "handler");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the condition while the main looper runs; wakes the queue thread from its 30 s
     * pause between tries when skipPauses.
     */
    static void await(String what, BooleanSupplier condition) throws Exception {
        await(what, null, condition);
    }

    static void await(String what, TransferQueue skipPauses, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (skipPauses != null) {
                Thread worker = worker(skipPauses);
                for (StackTraceElement frame : worker.getStackTrace()) {
                    if (frame.getClassName().equals(TransferQueueHandler.class.getName())) {
                        if (worker.getStackTrace()[0].getMethodName().startsWith("sleep")) {
                            worker.interrupt();
                        }
                        break;
                    }
                }
            }
            Thread.sleep(20);
        }
    }

    /** Picks an entry of a context menu for the list row at position. */
    static boolean menu(Activity activity, int id, final int position) {
        RoboMenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        boolean handled = activity.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** Presses the positive button of the dialog shown last. */
    static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static int position(BrowseBaseActivity browser, String name) {
        for (int i = 0; i < browser.sortedEntries.size(); i++) {
            if (name.equals(((Map<?, ?>) browser.sortedEntries.get(i)).get("name"))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed in " + names(browser));
    }

    static List<String> names(BrowseBaseActivity browser) {
        List<String> names = new ArrayList<String>();
        if (browser.sortedEntries != null) {
            for (Object entry : browser.sortedEntries) {
                names.add((String) ((Map<?, ?>) entry).get("name"));
            }
        }
        return names;
    }

    /** Waits until the browser has loaded and lists exactly these names, in this order. */
    static void awaitListing(final BrowseBaseActivity browser, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        await("the listing " + want, () -> browser.listView.isEnabled() && want.equals(names(browser)));
    }

    /** Waits until the file transfer behind the progress dialog shown last has ended. */
    static void awaitTransfer() throws Exception {
        await("the transfer", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog instanceof ProgressDialog && !dialog.isShowing();
        });
    }

    /** Taps the row with this name. */
    static void open(BrowseBaseActivity browser, String name) {
        ListView list = (ListView) browser.listView;
        int pos = position(browser, name);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The sync state the browser shows for the entry with this name. */
    static String state(BrowseBaseActivity browser, String name) {
        return (String) ((Map<?, ?>) browser.sortedEntries.get(position(browser, name))).get("synchronize");
    }

    static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** A real PNG picture of the given size. */
    static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
