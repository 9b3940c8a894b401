package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.EngineTestApks;
import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.QuarantineManager;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** S4: a threat's details screen; the antivirus screen acts on the result code it returns. */
@RunWith(RobolectricTestRunner.class)
public class AvResultDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewAvProtectionActivity av;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the results from the status view and taps the first row of the box. */
    private ShadowActivity.IntentForResult openDetails(int box) {
        av = Robolectric.buildActivity(NewAvProtectionActivity.class).setup().get();
        av.findViewById(R.id.avMainViewThreatsButton).performClick();
        ((LinearLayout) av.findViewById(box)).getChildAt(1).performClick();
        return shadowOf(av).getNextStartedActivityForResult();
    }

    @Test
    public void removeOfAFileReturnsCode1AndTheScreenQuarantinesIt() throws Exception {
        File bad = EngineTestApks.badSample(new File(Environment.getExternalStorageDirectory(), "Download/bad.apk"));
        MalwareFoundFileList.addFile(app, new MalwareFoundItemFile(app, bad.getPath(), "", AvTestSupport.TROJAN));
        ShadowActivity.IntentForResult open = openDetails(R.id.avMainCriticalResultsFilesBox);

        NewScanResultsItemDetailsActivity details =
                Robolectric.buildActivity(NewScanResultsItemDetailsActivity.class, open.intent).setup().get();
        assertEquals(bad.getPath(), ((TextView) details.findViewById(R.id.threatDetailSubTitle)).getText().toString());
        assertEquals(app.getString(R.string.threat_category_name_trojan),
                ((TextView) details.findViewById(R.id.threatDetailCategory)).getText().toString());
        details.findViewById(R.id.threatDetailTopButton).performClick();
        assertTrue(details.isFinishing());
        assertEquals(1, shadowOf(details).getResultCode());

        shadowOf(av).receiveResult(open.intent, 1, null);
        AvTestSupport.waitFor(() -> !QuarantineManager.isScanning()
                && av.findViewById(R.id.avMainNormalResultsBox).getVisibility() == android.view.View.VISIBLE);
        assertEquals(app.getString(R.string.av_quarantine_complete),
                ((TextView) av.findViewById(R.id.avMainNormalResultsTitle)).getText().toString());
        assertFalse(bad.exists());
        assertEquals(0, MalwareFoundFileList.getCount(app));
    }

    @Test
    public void ignoreAddsToTheIgnoreListOnlyWhenAlwaysIsTickedAndCode2DropsTheMatch() throws Exception {
        AppMatchStore.add(app, new InstalledAppItem(app, "com.example.badsample", AvTestSupport.TROJAN));
        ShadowActivity.IntentForResult open = openDetails(R.id.avMainCriticalResultsAppsBox);

        NewScanResultsItemDetailsActivity details =
                Robolectric.buildActivity(NewScanResultsItemDetailsActivity.class, open.intent).setup().get();
        details.findViewById(R.id.threatDetailBottomButton).performClick();
        assertEquals(2, shadowOf(details).getResultCode());
        assertEquals(0, IgnoreListManager.getAppCount(app));

        details = Robolectric.buildActivity(NewScanResultsItemDetailsActivity.class, open.intent).setup().get();
        ((CheckBox) details.findViewById(R.id.threatDetailCheckbox)).setChecked(true);
        details.findViewById(R.id.threatDetailBottomButton).performClick();
        assertEquals(2, shadowOf(details).getResultCode());
        assertEquals("com.example.badsample", IgnoreListManager.getAppAt(app, 0).getPackageName());

        shadowOf(av).receiveResult(open.intent, 2, null);
        assertEquals(0, AppMatchStore.getCount(app));
        assertTrue(av.findViewById(R.id.avMainNormalResultsBox).getVisibility() == android.view.View.VISIBLE);
    }
}
