package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlIgnoreList;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

/** S5: the ignore lists (apps and files, or websites) with their details and menus. */
@RunWith(RobolectricTestRunner.class)
public class AvIgnoreListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
    }

    private ListView list(NewIgnoreListViewActivity screen) {
        return (ListView) screen.findViewById(R.id.threatListView);
    }

    /** Taps a row; returns the details screen it opens. */
    private <T extends android.app.Activity> T open(NewIgnoreListViewActivity screen, int position, Class<T> details) {
        ListView view = list(screen);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(details.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(details, opened).setup().get();
    }

    @Test
    public void appsAndFilesAreListedOpenedStoppedAndCleared() {
        IgnoreListManager.addItem(app, new InstalledAppItem(app, "com.example.badsample", AvTestSupport.TROJAN));
        IgnoreListManager.addItem(app, new MalwareFoundItemFile(app, "/sdcard/Download/a.apk", "", AvTestSupport.PUA));
        IgnoreListManager.addItem(app, new MalwareFoundItemFile(app, "/sdcard/Download/b.apk", "", AvTestSupport.TROJAN));
        NewIgnoreListViewActivity screen = Robolectric.buildActivity(NewIgnoreListViewActivity.class).setup().get();
        assertEquals(5, list(screen).getAdapter().getCount());
        assertEquals(app.getString(R.string.ignored_files), list(screen).getAdapter().getItem(2));

        NewIgnoreAppDetailsActivity appDetails = open(screen, 1, NewIgnoreAppDetailsActivity.class);
        assertEquals("com.example.badsample\ncom.example.badsample",
                ((TextView) appDetails.findViewById(R.id.threatDetailSubTitle)).getText().toString());
        appDetails.findViewById(R.id.threatDetailTopButton).performClick();
        assertTrue(appDetails.isFinishing());
        assertEquals(0, IgnoreListManager.getAppCount(app));

        shadowOf(screen).receiveResult(opened, 0, null);
        assertEquals(4, list(screen).getAdapter().getCount());
        NewIgnoreFileDetailsActivity fileDetails = open(screen, 2, NewIgnoreFileDetailsActivity.class);
        assertEquals("/sdcard/Download/a.apk", ((TextView) fileDetails.findViewById(R.id.threatDetailSubTitle)).getText().toString());

        assertTrue(screen.onContextItemSelected(AvTestSupport.contextItem(1, 2)));
        assertEquals(1, IgnoreListManager.getFileCount(app));
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(2)));
        assertEquals(0, IgnoreListManager.getFileCount(app));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.threatEmptyText).getVisibility());
    }

    @Test
    public void ignoredWebsitesFromTheSecureBrowsingScreenAreListedAndStopped() {
        UrlIgnoreList.add(app, "bad.example.test", ThreatType.KnownBadDomain, true);
        NewSecureBrowsingActivity browsing = Robolectric.buildActivity(NewSecureBrowsingActivity.class).setup().get();
        browsing.findViewById(R.id.secbButtonBar).findViewById(R.id.buttonBarButton1).performClick();
        Intent intent = shadowOf(browsing).getNextStartedActivity();
        NewIgnoreListViewActivity screen = Robolectric.buildActivity(NewIgnoreListViewActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.ignored_websites), list(screen).getAdapter().getItem(0));
        assertEquals("bad.example.test", ((QueueItemHolder) list(screen).getAdapter().getItem(1)).getItem().getUrl());

        NewIgnoreUrlDetailsActivity details = open(screen, 1, NewIgnoreUrlDetailsActivity.class);
        assertEquals(app.getString(R.string.ignore_url_known_bad_domain_description),
                ((TextView) details.findViewById(R.id.threatDetailDescription)).getText().toString());
        details.findViewById(R.id.threatDetailTopButton).performClick();
        assertTrue(details.isFinishing());
        assertEquals(0, UrlIgnoreList.size(app));

        // Without an entry the details screen still opens.
        NewIgnoreUrlDetailsActivity.setPendingItem(null);
        assertFalse(Robolectric.buildActivity(NewIgnoreUrlDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void compositeAdapterPutsEachSectionUnderItsDisabledHeader() {
        CompositeAdapter adapter = new CompositeAdapter(app);
        adapter.addSection("Apps", new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        adapter.addSection("Files", new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, Arrays.asList("f1", "f2")));
        assertEquals(4, adapter.getCount());
        assertEquals("Apps", adapter.getItem(0));
        assertEquals("Files", adapter.getItem(1));
        assertEquals("f1", adapter.getItem(2));
        assertEquals("f2", adapter.getItem(3));
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(3));
        assertEquals("Files", ((TextView) adapter.getView(1, null, null)).getText().toString());
        assertEquals("f2", ((TextView) adapter.getView(3, null, null)).getText().toString());
        assertTrue(adapter.getItemViewType(1) != adapter.getItemViewType(2));
    }
}
