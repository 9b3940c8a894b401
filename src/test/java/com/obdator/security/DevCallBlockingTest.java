package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IInterface;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obdator.security.complete.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * S8 call and SMS blocking: the settings screen, the block list and its pickers, the SMS, MMS and
 * call receivers, the block log, and the number rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DevCallBlockingTest {
    private static final String SPAMMER = "+12025550123";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevTestSupport.reset(app);
        DevRowsProvider.clear();
    }

    @After
    public void tearDown() {
        DevRowsProvider.clear();
    }

    @Test
    public void callBlockingScreenWritesTheTogglesAndOpensTheLists() {
        NewCallBlockingActivity screen = Robolectric.buildActivity(NewCallBlockingActivity.class).setup().get();
        // SMS cannot be withheld on this platform, so the "detect" toggle is offered
        assertNotNull(screen.detectFromBlockedToggle);
        ToggleButton[] toggles = {screen.blockCallersToggle, screen.blockUnknownToggle,
                screen.blockMaliciousLinksToggle, screen.detectFromBlockedToggle};
        String[] keys = {"PREF_CALL_BLOCKING_ENABLED", "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS",
                "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS", "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS"};
        for (int i = 0; i < toggles.length; i++) {
            boolean before = PrefsStore.getBooleanPrefOrDefault(app, keys[i]);
            assertEquals(keys[i], before, toggles[i].isChecked());
            toggles[i].performClick();
            assertEquals(keys[i], !before, PrefsStore.getBooleanPrefOrDefault(app, keys[i]));
        }

        View bar = screen.findViewById(R.id.ctbButtonBar);
        bar.findViewById(R.id.buttonBarButton1).performClick();
        assertEquals(CallBlockListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        bar.findViewById(R.id.buttonBarButton2).performClick();
        assertEquals(BlockLogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        bar.findViewById(R.id.buttonBarButton4).performClick();
        assertEquals(screen.getString(R.string.call_blocking_sms_settings_how_does_this_work_again_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static void addByHand(CallBlockListActivity list, String name, String number) {
        shadowOf(list).clickMenuItem(1);
        fillAndSave(name, number);
    }

    private static void fillAndSave(String name, String number) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.blockName)).setText(name);
        ((EditText) dialog.findViewById(R.id.blockNumber)).setText(number);
        dialog.findViewById(R.id.addBlockListOK).performClick();
    }

    @Test
    public void blockListAddsPicksEditsDeletesAndClears() {
        CallBlockListActivity list = Robolectric.buildActivity(CallBlockListActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.blockListView);

        // by hand: a bad number and a missing name are refused
        addByHand(list, "Nobody", "12");
        assertEquals(list.getString(R.string.block_list_add_invalid_phone), ShadowToast.getTextOfLatestToast());
        addByHand(list, " ", SPAMMER);
        assertEquals(list.getString(R.string.block_list_add_empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BlockListStore.getEntryCount(list));
        addByHand(list, "Spammer", "2025550123");
        addByHand(list, "Quiz line", "12345");
        addByHand(list, "London", "442079460000");
        assertEquals(3, view.getAdapter().getCount());
        assertEquals("12345", BlockListStore.getEntryNumber(list, 1));
        assertEquals("+442079460000", BlockListStore.getEntryNumber(list, 2));

        // picked from the contacts
        DevRowsProvider.add(ContactsContract.Contacts.CONTENT_URI, "_id", 7L, "display_name", "Tele Marketer");
        DevRowsProvider.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", 7L, "data1", "2025550199");
        Robolectric.setupContentProvider(DevRowsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(list).clickMenuItem(2);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class, pick).setup().get();
        waitForRows(picker);
        assertEquals(1, picker.getListAdapter().getCount());
        shadowOf(picker.getListView()).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(4, BlockListStore.getEntryCount(list));
        assertEquals("Tele Marketer", BlockListStore.getEntryName(list, 3));

        // edit the first row (row 0 can be edited too)
        shadowOf(view).performItemClick(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Spammer", ((EditText) edit.findViewById(R.id.blockName)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.addBlockListDelete).getVisibility());
        fillAndSave("Spam caller", "2025550123");
        assertEquals("Spam caller", BlockListStore.getEntryName(list, 0));

        // delete the row asked for, not another
        shadowOf(view).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.addBlockListDelete).performClick();
        assertEquals(3, BlockListStore.getEntryCount(list));
        assertEquals(-1, BlockListStore.findEntryIndex(list, "+442079460000"));
        assertEquals(1, BlockListStore.findEntryIndex(list, "12345"));

        // stored in the private file "BlockList"
        assertTrue(new java.io.File(list.getFilesDir(), "BlockList").length() > 0);

        shadowOf(list).clickMenuItem(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, BlockListStore.getEntryCount(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.blockListText).getVisibility());
    }

    private void waitForRows(android.app.ListActivity picker) {
        long until = System.currentTimeMillis() + 10000;
        while (picker.getListAdapter() == null && System.currentTimeMillis() < until) {
            idle();
            Thread.yield();
        }
    }

    @Test
    public void callLogAndSmsPickersListTheProviderRows() {
        DevRowsProvider.add(CallLog.Calls.CONTENT_URI, "name", "Pizza", "number", "2025550111");
        DevRowsProvider.add(CallLog.Calls.CONTENT_URI, "name", null, "number", "2025550111");
        DevRowsProvider.add(CallLog.Calls.CONTENT_URI, "name", null, "number", "2025550112");
        Robolectric.setupContentProvider(DevRowsProvider.class, CallLog.AUTHORITY);
        PickCallLogActivity calls = Robolectric.buildActivity(PickCallLogActivity.class).setup().get();
        waitForRows(calls);
        // the same number twice is listed once; an unnamed caller gets the unknown label
        assertEquals(2, calls.getListAdapter().getCount());
        shadowOf(calls.getListView()).performItemClick(1);
        assertEquals("(202) 555-0112", shadowOf(calls).getResultIntent().getStringExtra("number"));
        assertEquals(calls.getString(R.string.pick_call_log_unknown_name), shadowOf(calls).getResultIntent().getStringExtra("name"));

        DevRowsProvider.add(Uri.parse("content://sms/inbox"), "person", null, "address", "72345");
        Robolectric.setupContentProvider(DevRowsProvider.class, "sms");
        PickSMSSenderActivity senders = Robolectric.buildActivity(PickSMSSenderActivity.class).setup().get();
        waitForRows(senders);
        assertEquals(1, senders.getListAdapter().getCount());
        shadowOf(senders.getListView()).performItemClick(0);
        // a short code is returned as it is, without the "+" retry
        assertEquals("72345", shadowOf(senders).getResultIntent().getStringExtra("number"));
    }

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet (plain ASCII letters, digits and punctuation). */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.startsWith("+") ? from.substring(1) : from;
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00); // PID
        pdu.write(0x00); // DCS: 7-bit
        byte[] scts = {0x42, 0x50, 0x21, 0x41, 0x10, 0x60, 0x00};
        pdu.write(scts, 0, scts.length);
        pdu.write(text.length());
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }

    /** Sends an ordered broadcast and counts whether a receiver below the app's still gets it. */
    private int sendOrdered(Intent intent) {
        final AtomicInteger reached = new AtomicInteger();
        IntentFilter filter = new IntentFilter(intent.getAction());
        if (intent.getType() != null) {
            try {
                filter.addDataType(intent.getType());
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
        }
        filter.setPriority(-100);
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                reached.incrementAndGet();
            }
        };
        app.registerReceiver(later, filter);
        app.sendOrderedBroadcast(intent, null);
        idle();
        app.unregisterReceiver(later);
        return reached.get();
    }

    private Intent sms(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    @Test
    public void smsFromABlockedNumberIsStoppedLoggedAndNotified() {
        BlockListStore.addEntry(app, "Spammer", "(202) 555-0123");
        PrefsStore.setBooleanPref(app, "PREF_CALL_BLOCKING_ENABLED", true);
        PrefsStore.setBooleanPref(app, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS", true);

        assertEquals(0, sendOrdered(sms(SPAMMER, "Win a prize now")));
        assertEquals(1, BlockLogStore.getCount(app));
        assertEquals(1, BlockLogStore.getTypeAt(app, 0));
        assertEquals("Spammer", BlockLogStore.getNameAt(app, 0));
        assertEquals("Win a prize now", BlockLogStore.getSmsBodyAt(app, 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // anyone else goes through
        assertEquals(1, sendOrdered(sms("+12025550188", "Lunch at noon?")));
        assertEquals(1, BlockLogStore.getCount(app));
    }

    @Test
    public void smsWithADangerousLinkOpensTheSmsAlert() {
        com.obdator.standins.StandIns.start(app);
        PrefsStore.setBooleanPref(app, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS", true);
        assertEquals(0, sendOrdered(sms("+12025550177", "Verify your account at http://phishing-bank.test/login")));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsShieldAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("http://phishing-bank.test/login", alert.getStringExtra("smsURL"));
        assertEquals(3, BlockLogStore.getTypeAt(app, 0));
    }

    @Test
    public void mmsFromABlockedSenderIsStopped() throws Exception {
        BlockListStore.addEntry(app, "Spammer", SPAMMER);
        PrefsStore.setBooleanPref(app, "PREF_CALL_BLOCKING_ENABLED", true);
        PrefsStore.setBooleanPref(app, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS", true);
        // the manifest's filter, with its MIME type (Robolectric registers manifest receivers by
        // action only, which no typed push matches)
        IntentFilter filter = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED");
        filter.addDataType("application/vnd.wap.mms-message");
        filter.setPriority(999);
        app.registerReceiver(new MMSReceiver(), filter);
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        push.setType("application/vnd.wap.mms-message");
        push.putExtra("data", ("\u008c\u0082\u0098tid1\u0089\u0017\u0080" + SPAMMER + "/TYPE=PLMN\u0000").getBytes());
        int reached = sendOrdered(push);
        assertEquals(1, BlockLogStore.getCount(app));
        assertEquals(0, reached);
        assertEquals("Spammer", BlockLogStore.getNameAt(app, 0));
    }

    @Test
    public void callFromABlockedNumberIsEndedAndLogged() throws Exception {
        BlockListStore.addEntry(app, "Spammer", SPAMMER);
        PrefsStore.setBooleanPref(app, "PREF_CALL_BLOCKING_ENABLED", true);
        // the account front reads the device's identity before the telephony service is replaced
        LicenseManager.hasAccount(app);
        // the platform's telephony service (android-all's ITelephony has no endCall any more)
        Class<?> iTelephony = Class.forName("com.android.internal.telephony.ITelephony");
        Object service = Proxy.newProxyInstance(iTelephony.getClassLoader(), new Class<?>[] {iTelephony},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return new android.os.Binder();
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.FALSE;
                    }
                    return type == int.class ? Integer.valueOf(0) : type == long.class ? Long.valueOf(0) : null;
                });
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, (Class) iTelephony, (IInterface) service);

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, SPAMMER);
        new PhoneStateReceiver().onReceive(app, ringing);
        long until = System.currentTimeMillis() + 10000;
        while (BlockLogStore.getCount(app) == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, BlockLogStore.getCount(app));
        assertEquals(2, BlockLogStore.getTypeAt(app, 0));
        assertEquals("Spammer", BlockLogStore.getNameAt(app, 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // an allowed caller is left alone
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+12025550188");
        new PhoneStateReceiver().onReceive(app, ringing);
        Thread.sleep(100);
        idle();
        assertEquals(1, BlockLogStore.getCount(app));
    }

    @Test
    public void blockLogListsDetailsAndUnblocks() {
        BlockListStore.addEntry(app, "Spammer", SPAMMER);
        BlockLogStore.addEntry(app, 2, System.currentTimeMillis() - 60000, SPAMMER, "Spammer", "");
        BlockLogStore.addEntry(app, 1, System.currentTimeMillis(), SPAMMER, "Spammer", "Win a prize");
        BlockLogActivity log = Robolectric.buildActivity(BlockLogActivity.class).setup().get();
        ListView view = (ListView) log.findViewById(R.id.threatListView);
        assertEquals(2, view.getAdapter().getCount());

        // newest first: the SMS
        shadowOf(view).performItemClick(0);
        Intent detail = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(1, detail.getIntExtra("type", 0));
        assertEquals("Win a prize", detail.getStringExtra("body"));
        BlockLogDetailActivity sms = Robolectric.buildActivity(BlockLogDetailActivity.class, detail).setup().get();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.originalMessage).getVisibility());

        shadowOf(view).performItemClick(1);
        detail = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(2, detail.getIntExtra("type", 0));
        BlockLogDetailActivity call = Robolectric.buildActivity(BlockLogDetailActivity.class, detail).setup().get();
        Button unblock = (Button) call.findViewById(R.id.unblockButton);
        assertEquals(View.VISIBLE, unblock.getVisibility());
        unblock.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, BlockListStore.findEntryIndex(app, SPAMMER));
        assertEquals(View.GONE, unblock.getVisibility());

        assertTrue(shadowOf(log).clickMenuItem(1));
        assertEquals(0, BlockLogStore.getCount(app));
    }

    @Test
    public void numberRules() {
        assertTrue(AndroidVersions.isValidPhoneNumber(app, "2025550123"));
        assertTrue(AndroidVersions.isValidPhoneNumber(app, "(202) 555-0123"));
        assertFalse(AndroidVersions.isValidPhoneNumber(app, "12345"));
        // a foreign number is valid only with its "+" and country code
        assertFalse(AndroidVersions.isValidPhoneNumber(app, "442079460000"));
        assertTrue(AndroidVersions.isValidPhoneNumber(app, "+442079460000"));
        assertTrue(AccountProvider.hasCountryCode("+442079460000"));
        assertFalse(AccountProvider.hasCountryCode("2079460000"));
        assertTrue(AndroidVersions.isShortCode("72345"));
        assertFalse(AndroidVersions.isShortCode("12"));
        assertFalse(AndroidVersions.isShortCode("2025550123"));
        assertFalse(AndroidVersions.isShortCode("7234a"));
        assertEquals("(202) 555-0123", AndroidVersions.formatPhoneNumber(app, "2025550123"));

        // the block list matches a number in any format
        BlockListStore.addEntry(app, "Spammer", "(202) 555-0123");
        assertEquals(0, BlockListStore.findEntryIndex(app, SPAMMER));
        assertEquals(-1, BlockListStore.findEntryIndex(app, "+12025550124"));
        BlockListStore.addEntry(app, "Mailer", "promo@shop.example");
        assertEquals(1, BlockListStore.findEntryIndexByName(app, "mailer"));
        assertEquals(1, BlockListStore.findEntryIndex(app, "PROMO@shop.example"));
        assertEquals(2, BlockListStore.getEntryType(app, 1));

        // the log keeps numbers without a country code in the local format
        BlockLogStore.addEntry(app, 2, 0L, "2025550123", "", "");
        assertEquals("(202) 555-0123", BlockLogStore.getPhoneAt(app, 0));
    }
}
