package com.obdator.security;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Test helper for the antivirus screens: a set-up app (configured, no password prompt) with the
 * engine's state dropped.
 */
final class AvTestSupport {
    static final DefinitionMetadata TROJAN = new DefinitionMetadata("Android.Trojan.BadSample", DefinitionCategoryEnum.Trojan, 9999);
    static final DefinitionMetadata PUA = new DefinitionMetadata("Android.PUA.Sample", DefinitionCategoryEnum.PUA, 9998);

    private AvTestSupport() {
    }

    /** A fresh process of a set-up app: setup complete, password already given. */
    static void reset(Context context) throws Exception {
        SecTestSupport.reset();
        ReflectionHelpers.setStaticField(com.obdator.engine.url.UrlIgnoreList.class, "entries", null);
        ReflectionHelpers.setStaticField(com.obdator.engine.TemporaryIgnoreList.class, "ignoreTimes", null);
        ReflectionHelpers.setStaticField(NewAvProtectionActivity.class, "showingResults", false);
        NewScanResultsItemDetailsActivity.setSelectedItem(null);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREF_CONFIGURATOR_COMPLETE", true).commit();
        PasswordManager.setPortalEnabled(context, true);
    }

    /** Runs the main looper until the condition holds (work posted from the engine's threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next service start the app asked for with this action (earlier ones are dropped). */
    static android.content.Intent nextServiceStart(android.app.Application app, String action) {
        android.content.Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    /** A scanner listener that holds the scan thread at one phase until the latch opens. */
    static class PhaseGate implements com.obdator.engine.ScannerListener {
        private final com.obdator.engine.ScanPhase phase;
        private final java.util.concurrent.CountDownLatch open;
        volatile boolean reached;

        PhaseGate(com.obdator.engine.ScanPhase phase, java.util.concurrent.CountDownLatch open) {
            this.phase = phase;
            this.open = open;
        }

        @Override
        public void onPhase(com.obdator.engine.ScanPhase p, int progress, String path) {
            if (p == phase && !reached) {
                reached = true;
                try {
                    open.await(60, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void onScanStarted() {
        }

        @Override
        public void onProgress(int threats, int apps, int files) {
        }

        @Override
        public void onFileScanned(String path, boolean malware, String metadata) {
        }

        @Override
        public void onThreatFound(String path, boolean malware, String metadata) {
        }

        @Override
        public boolean onError(Exception e) {
            return true;
        }
    }

    /** A context-menu item of a list row, as the list hands it over. */
    static android.view.MenuItem contextItem(int id, final int position) {
        return new org.robolectric.fakes.RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** An incoming SMS as the radio delivers it: one SMS-DELIVER PDU, GSM 7-bit text, international sender. */
    static android.content.Intent sms(String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        String digits = from.substring(1);
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | (digits.charAt(i) - '0'));
        }
        pdu.write(new byte[] {0, 0, 0x42, 0x50, 0x21, 0x41, 0x10, 0x60, 0x00}, 0, 9);
        pdu.write(text.length());
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                pdu.write(acc & 0xFF);
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        android.content.Intent intent = new android.content.Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
