package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;
import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * S9 ID and privacy hub, privacy audit and app inspector, network monitor, battery monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class DevPrivacyTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevTestSupport.reset(app);
    }

    private void install(String name, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void hubLeadsToEachPart() {
        NewIdAndPrivacyActivity hub = Robolectric.buildActivity(NewIdAndPrivacyActivity.class).setup().get();
        hub.findViewById(R.id.inpLdpBox).findViewById(R.id.abArrow).performClick();
        assertEquals(NewLdpActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.inpCallBlockingBox).findViewById(R.id.abArrow).performClick();
        assertEquals(NewCallBlockingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.inpAppInspectorBox).findViewById(R.id.abArrow).performClick();
        assertEquals(NewAppInspectorActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // the app inspector is offered to paid, complete and trial licences only
        LicenseType type = LicenseManager.getLicenseType(app);
        boolean offered = type == LicenseType.Paid || type == LicenseType.Complete || type == LicenseType.Trial;
        assertEquals(offered ? View.VISIBLE : View.GONE, hub.findViewById(R.id.inpAppInspectorBox).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.inpAppInspectorCalloutBadge).getVisibility());
    }

    @Test
    public void privacyAuditSortsAppsByPermissionAndListsThem() throws Exception {
        install("com.example.texter", "android.permission.READ_SMS", "android.permission.SEND_SMS");
        install("com.example.tracker", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE");
        install("com.example.calc", "android.permission.VIBRATE");
        install("com.android.vending", "android.permission.SEND_SMS");

        NewAppInspectorActivity inspector = Robolectric.buildActivity(NewAppInspectorActivity.class).setup().get();
        inspector.findViewById(R.id.ainReviewAppsBox).findViewById(R.id.abArrow).performClick();
        long until = System.currentTimeMillis() + 10000;
        Intent review = null;
        while (review == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
            review = shadowOf(inspector).getNextStartedActivity();
        }
        assertNotNull(review);
        assertEquals(NewAppInspectorReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1, PrefsStore.getMessageAuditCount(app));
        assertEquals(1, PrefsStore.getMoneyAuditCount(app));
        assertEquals(1, PrefsStore.getIdentityAuditCount(app));
        assertEquals(1, PrefsStore.getLocationAuditCount(app));
        assertEquals(Arrays.asList("com.example.tracker"), Arrays.asList(PrefsStore.getLocationKeepList(app)));

        NewAppInspectorReviewActivity counts = Robolectric.buildActivity(NewAppInspectorReviewActivity.class, review).setup().get();
        assertEquals("1", ((TextView) counts.findViewById(R.id.canAccessMessagesCount)).getText().toString());
        assertEquals(View.VISIBLE, counts.findViewById(R.id.canAccessMessagesDetailsArrow).getVisibility());
        counts.findViewById(R.id.canAccessMessagesDetailsArrow).performClick();
        Intent listIntent = shadowOf(counts).getNextStartedActivity();
        assertEquals("PREF_SETTINGS_AUDIT_KEEP_MESSAGES", listIntent.getStringExtra("PREF_SETTINGS_AUDIT_SUBITEM_TYPE"));

        PrivacyAuditSubitemsActivity list = Robolectric.buildActivity(PrivacyAuditSubitemsActivity.class, listIntent).setup().get();
        ListView apps = (ListView) list.findViewById(R.id.ListView01);
        assertEquals(1, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("version 1.0", ((TextView) row.findViewById(R.id.app_desc)).getText().toString());
        shadowOf(apps).performItemClick(0);
        Intent details = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.texter", details.getDataString());

        // the user uninstalled it there: coming back audits again and closes the stale list
        shadowOf(app.getPackageManager()).deletePackage("com.example.texter");
        shadowOf(list).receiveResult(details, android.app.Activity.RESULT_OK, null);
        until = System.currentTimeMillis() + 10000;
        while (!list.isFinishing() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(list.isFinishing());
        assertEquals(0, PrefsStore.getMessageAuditCount(app));
        assertEquals(1, PrefsStore.getLocationAuditCount(app));
    }

    @Test
    public void networkMonitorListsTheSocketsOfTheProcess() throws Exception {
        // the process's own /proc/<pid>/net tables
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // a v4-only socket sits in the tcp table, a dual-stack one in tcp6 with a v4-mapped address
        try (ServerSocketChannel v4 = ServerSocketChannel.open(StandardProtocolFamily.INET);
             ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            v4.bind(new InetSocketAddress("127.0.0.1", 0), 1);
            int v4Port = ((InetSocketAddress) v4.getLocalAddress()).getPort();
            ProcNetReader.readConnections(-1);
            PrivacyAuditNetworkActivity monitor = Robolectric.buildActivity(PrivacyAuditNetworkActivity.class).setup().get();
            LinkedList connections = ProcNetReader.getConnections();
            ConnectionEntry mine = null;
            ConnectionEntry mineV4 = null;
            for (Object o : connections) {
                ConnectionEntry c = (ConnectionEntry) o;
                if (c.protocol.startsWith("TCP") && c.localPort == listener.getLocalPort()) {
                    mine = c;
                }
                if (c.protocol.equals("TCP") && c.localPort == v4Port) {
                    mineV4 = c;
                }
            }
            assertNotNull(mine);
            assertEquals("127.0.0.1", mine.localIpv4);
            assertEquals("127.0.0.1", mineV4.localIpv4);
            assertEquals("LISTEN", ProcNetReader.stateName(mine.state));
            android.widget.LinearLayout rows = (android.widget.LinearLayout) monitor.findViewById(R.id.networklist);
            assertEquals(connections.size() + 1, rows.getChildCount());
        }
    }

    @Test
    public void aRowLooksUpItsAddressAndShowsItOnTheMap() throws Exception {
        StandIns.start(app);
        PrivacyAuditNetworkActivity monitor = Robolectric.buildActivity(PrivacyAuditNetworkActivity.class).setup().get();
        ConnectionEntry entry = new ConnectionEntry();
        entry.protocol = "TCP";
        entry.localIpv4 = "10.0.2.15";
        entry.localPort = 40000;
        entry.remoteIpv4 = "198.51.100.7";
        entry.remotePort = 443;
        entry.state = 1;
        NetworkConnectionRow row = new NetworkConnectionRow(monitor, monitor);
        row.bind(entry);
        row.findViewById(R.id.netTable).performClick();
        long until = System.currentTimeMillis() + 10000;
        AlertDialog whois = null;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
            whois = ShadowAlertDialog.getLatestAlertDialog();
            if (whois != null && "Whois".equals(String.valueOf(shadowOf(whois).getTitle()))) {
                break;
            }
        }
        assertEquals("Whois", String.valueOf(shadowOf(whois).getTitle()));
        String text = String.valueOf(shadowOf(whois).getMessage());
        assertTrue(text, text.contains("Documentation & Test Net") && text.contains("52.52"));
        assertEquals(Arrays.asList("198.51.100.7"), StandIns.ipLookup().queries.subList(
                StandIns.ipLookup().queries.size() - 1, StandIns.ipLookup().queries.size()));

        whois.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent map = shadowOf(monitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://maps.google.com/maps?q=+52.520000,+13.405000"));
    }

    @Test
    public void batteryMonitorShowsTheBatteryAndItsUse() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 55);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 301);
        battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app.sendStickyBroadcast(battery);

        // history of a week: 36 units for Maps today, a day that began 20 hours ago
        long today = System.currentTimeMillis() - 20 * 3600000L;
        PrefsStore.setStringPref(app, "PREF_BIG_SIPPERS", "token_timeStamp=" + today
                + "+-+Maps=0.0;0.0;0.0;0.0;0.0;0.0;36.0+-+");
        PrivacyAuditBatteryActivity monitor = Robolectric.buildActivity(PrivacyAuditBatteryActivity.class).setup().get();
        idle();
        assertTrue(((TextView) monitor.findViewById(R.id.batteryMonitorCharge)).getText().toString().contains("55"));
        assertTrue(((TextView) monitor.findViewById(R.id.batteryMonitorType)).getText().toString().contains("Li-ion"));
        assertTrue(((TextView) monitor.findViewById(R.id.batteryMonitorHealth)).getText().toString().contains(monitor.getString(R.string.battery_health_good)));

        // plugging in records the use, and the history comes back as it was saved
        UsageHistory.loadUsage();
        new BatteryStats.PowerConnectedReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        UsageHistory.loadUsage();
        UsageHistory.loadUsage();
        assertEquals(36.0, UsageHistory.getTotalUsage(), 0.001);
        assertTrue(PrefsStore.getStringPref(app, "PREF_BIG_SIPPERS", "").contains("Maps=0.0;0.0;0.0;0.0;0.0;0.0;36.0"));
        assertTrue(PrefsStore.getStringPref(app, "PREF_BIG_SIPPERS", "").startsWith("token_timeStamp=" + today + "+-+"));
        assertEquals("Maps", BatteryStats.getAppMap().get(36.0));

        // of more than 30 apps the 30 biggest are saved
        StringBuilder sippers = new StringBuilder("token_timeStamp=" + today + "+-+");
        for (int n = 1; n <= 40; n++) {
            sippers.append("App").append(n).append("=0.0;0.0;0.0;0.0;0.0;0.0;").append(n).append(".0+-+");
        }
        PrefsStore.setStringPref(app, "PREF_BIG_SIPPERS", sippers.toString());
        UsageHistory.loadUsage();
        new BatteryStats.PowerConnectedReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        String saved = PrefsStore.getStringPref(app, "PREF_BIG_SIPPERS", "");
        assertTrue(saved, saved.contains("+-+App40=") && !saved.contains("+-+App10="));

        // the current usage dialog
        monitor.findViewById(R.id.buttonBar).findViewById(R.id.buttonBarButton1).performClick();
        AlertDialog usage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(monitor.getString(R.string.privacy_audit_battery_info), String.valueOf(shadowOf(usage).getTitle()));
        TextView stats = (TextView) usage.findViewById(R.id.privacyAuditBatteryStatsText);
        long until = System.currentTimeMillis() + 10000;
        while (stats.getText().toString().equals(monitor.getString(R.string.privacy_audit_battery_stats_updating))
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(stats.getText().toString().equals(monitor.getString(R.string.privacy_audit_battery_stats_updating)));
        assertEquals(View.VISIBLE, usage.findViewById(R.id.SipperListView).getVisibility());
    }
}
