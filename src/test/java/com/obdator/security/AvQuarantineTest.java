package com.obdator.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.engine.EngineTestApks;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineListener;
import com.obdator.engine.QuarantineManager;
import com.obdator.engine.QuarantineRecord;
import com.obdator.engine.ScanEngineApi;
import com.obdator.engine.common.CommonEngine;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** S5: the quarantine list and a quarantined item's details (restore, delete). */
@RunWith(RobolectricTestRunner.class)
public class AvQuarantineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File apk;
    private File badFile;
    private byte[] sample;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
        CommonEngine.initialize(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = EngineTestApks.badSample(tmp.newFile("base.apk"));
        badFile = EngineTestApks.badSample(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk"));
        sample = Files.readAllBytes(apk.toPath());
        EngineTestApks.install(app, "com.example.badsample", apk);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.badsample", new android.graphics.drawable.ColorDrawable(0xffcc0000));

        // Quarantine the app and the file; the uninstall screen removes the app at once.
        final CountDownLatch done = new CountDownLatch(1);
        QuarantineListener screen = new QuarantineListener() {
            public void onStarted() {
            }

            public void onFinished(int errorCount) {
                done.countDown();
            }

            public void onProgress(MalwareFoundType type, String name, int percent) {
            }

            public boolean onItemError(MalwareFoundItem item, Exception err) {
                return false;
            }

            public boolean onItemQuarantined(InstalledAppItem item, QuarantineRecord record) {
                shadowOf(app.getPackageManager()).removePackage(item.toJSON2());
                return true;
            }
        };
        QuarantineManager.startScan(app, screen, Arrays.asList(new InstalledAppItem(app, "com.example.badsample", AvTestSupport.TROJAN),
                new MalwareFoundItemFile(app, badFile.getPath(), "", AvTestSupport.TROJAN)));
        assertTrue(done.await(30, TimeUnit.SECONDS));
        QuarantineManager.reload();
        assertFalse(badFile.exists());
    }

    private QuarantineRecord record(MalwareFoundType type) {
        for (int i = 0; i < QuarantineManager.getCount(); i++) {
            if (QuarantineManager.getEntryAt(i).getType() == type) {
                return QuarantineManager.getEntryAt(i);
            }
        }
        return null;
    }

    private NewQuarantineItemDetailsActivity details(MalwareFoundType type) {
        NewQuarantineItemDetailsActivity.setPendingItem(record(type));
        return Robolectric.buildActivity(NewQuarantineItemDetailsActivity.class).setup().get();
    }

    @Test
    public void listShowsBothSectionsAndItsMenusRestoreDeleteAndClear() {
        NewQuarantineListViewActivity list = Robolectric.buildActivity(NewQuarantineListViewActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.threatListView);
        assertEquals(4, view.getAdapter().getCount());
        assertEquals(app.getString(R.string.quarantined_apps), view.getAdapter().getItem(0));
        assertEquals("com.example.badsample", ((ThreatListItem) view.getAdapter().getItem(1)).getMalwareItem().getPackageName());
        assertEquals(app.getString(R.string.quarantined_files), view.getAdapter().getItem(2));
        assertEquals(badFile.getPath(), ((ThreatListItem) view.getAdapter().getItem(3)).getMalwareItem().getOriginalPath());
        assertFalse(view.getAdapter().isEnabled(2));

        // A row opens its details.
        View row = view.getAdapter().getView(3, null, view);
        view.performItemClick(row, 3, 3);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(NewQuarantineItemDetailsActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(badFile.getPath(), NewQuarantineItemDetailsActivity.pendingItem.getOriginalPath());

        // Context menu: the files header has no record; restore opens the details set to restore
        // at once; delete drops the app.
        assertFalse(list.onContextItemSelected(AvTestSupport.contextItem(1, 2)));
        assertTrue(list.onContextItemSelected(AvTestSupport.contextItem(1, 3)));
        assertTrue(shadowOf(list).getNextStartedActivityForResult().intent.hasExtra("restore"));
        assertTrue(list.onContextItemSelected(AvTestSupport.contextItem(2, 1)));
        assertEquals(1, QuarantineManager.getCount());
        assertEquals(3, view.getAdapter().getCount());

        // Options menu: delete acts on the selected row, clear on everything.
        view.setSelection(2);
        assertEquals(2, view.getSelectedItemPosition());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(2)));
        assertEquals(0, QuarantineManager.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.threatEmptyText).getVisibility());
        assertEquals(app.getString(R.string.quarantine_empty), ((TextView) list.findViewById(R.id.threatEmptyText)).getText().toString());
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(3)));
    }

    @Test
    public void fileRestorePutsItBackAndAMissingQuarantineFileShowsTheFailure() throws Exception {
        // The quarantine copy is gone: the restore fails and says so.
        QuarantineRecord file = record(MalwareFoundType.File);
        byte[] copy = Files.readAllBytes(new File(file.getQuarantinePath()).toPath());
        new File(file.getQuarantinePath()).delete();
        NewQuarantineItemDetailsActivity screen = details(MalwareFoundType.File);
        screen.findViewById(R.id.threatDetailTopButton).performClick();
        AvTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.restoring_failed_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.threatDetailTopButton).isEnabled());

        Files.write(new File(file.getQuarantinePath()).toPath(), copy);
        screen.findViewById(R.id.threatDetailTopButton).performClick();
        AvTestSupport.waitFor(screen::isFinishing);
        assertArrayEquals(sample, Files.readAllBytes(badFile.toPath()));
        QuarantineManager.reload();
        assertEquals(1, QuarantineManager.getCount());

        // Delete removes the remaining record.
        screen = details(MalwareFoundType.InstalledApp);
        screen.findViewById(R.id.threatDetailBottomButton).performClick();
        assertTrue(screen.isFinishing());
        QuarantineManager.reload();
        assertEquals(0, QuarantineManager.getCount());
    }

    @Test
    public void appRestoreChecksUnknownSourcesThenHandsTheApkToTheInstaller() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        NewQuarantineItemDetailsActivity screen = details(MalwareFoundType.InstalledApp);
        screen.findViewById(R.id.threatDetailTopButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.restoring_nonmarket_app_installation_disabled_title), shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_SETTINGS", settings.intent.getAction());

        // Back from settings with unknown sources on: the APK goes to the installer.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        final ShadowActivity.IntentForResult[] install = new ShadowActivity.IntentForResult[1];
        AvTestSupport.waitFor(() -> (install[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].intent.getAction());
        assertEquals("application/vnd.android.package-archive", install[0].intent.getType());
        File restored = new File(install[0].intent.getData().getPath());
        assertTrue(restored.getPath().startsWith(app.getFilesDir().getPath()));
        assertArrayEquals(sample, Files.readAllBytes(restored.toPath()));
        EngineTestApks.install(app, "com.example.badsample", restored);
        shadowOf(screen).receiveResult(install[0].intent, Activity.RESULT_OK, null);

        // Restored: the user is offered to switch unknown sources off again.
        AvTestSupport.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()
                .equals(app.getString(R.string.restoring_success_title)));
        assertTrue(ScanEngineApi.isPackageInstalled(app, "com.example.badsample"));
        QuarantineManager.reload();
        assertEquals(1, QuarantineManager.getCount());
    }
}
