package com.obdator.security;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obdator.engine.EngineTestState;
import com.obdator.standins.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * Test support: Robolectric gives every test a new application and new preferences in the same
 * JVM, while the app keeps per-process state in statics (the cached preferences, the licence
 * front, the portal client and its queue thread). reset() puts those back to a fresh process.
 */
final class SecTestSupport {

    private SecTestSupport() {
    }

    /** A fresh process of a set-up app (no setup screens in the way); returns this test's application. */
    static Application setUpApp() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore.setBooleanPref(app, "PREF_CONFIGURATOR_COMPLETE", true);
        return app;
    }

    /** This device signed in to the portal (its stand-in) as name, as the setup leaves it. */
    static void signInToPortal(Context context, String name) throws Exception {
        StandIns.start(context);
        LicenseManager.saveCredentials(context, name + "@example.test", "0123456789abcdef");
        LicenseManager.setDeviceId(context, name + "-device");
        PrefsStore.setBooleanPref(context, "PREF_MOBILE_PORTAL_SETUP_COMPLETE", true);
        portalQueueReady(context);
    }

    /**
     * Creates the portal queue and waits for its worker thread's handler: until the worker has
     * made it, enqueue stores a message without waking the worker, so it would wait for the next one.
     */
    static void portalQueueReady(Context context) throws Exception {
        MobilePortalMessages.ensureQueueReady(context);
        CommandQueueThread worker = (CommandQueueThread) field(MobilePortalMessageQueue.class, "queueThread").get(null);
        for (int i = 0; i < 1000 && worker.getHandler() == null; i++) {
            Thread.sleep(20);
        }
    }

    /** Runs what is posted to the main looper. */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void reset() {
        try {
            // the portal queue's worker first: a reply it is handling may start more work, which
            // newProcess then waits for
            Field thread = field(MobilePortalMessageQueue.class, "queueThread");
            CommandQueueThread old = (CommandQueueThread) thread.get(null);
            if (old != null && old.getHandler() != null) {
                old.getHandler().getLooper().quit();
                old.join(5000);
            }
            EngineTestState.newProcess();
            set(PrefsStore.class, "preferences", null);
            set(BuildOptions.class, "cachedOptions", null);
            set(PasswordManager.class, "mobilePortalHost", null);
            set(PasswordManager.class, "portalEnabled", true);
            set(PasswordManager.class, "useHttps", true);
            set(LicenseManager.class, "instance", null);
            set(LicenseManager.class, "licenseChecker", null);
            set(PasswordCheckTask.class, "lastVerifiedTime", 0L);
            set(PasswordCheckTask.class, "activeDialog", null);
            set(GcmReceiver.class, "firstRun", true);
            set(GcmReceiver.class, "registrationPending", false);
            set(AlertManager.class, "alerts", null);
            set(AlertManager.class, "context", null);
            set(AlertManager.class, "threatCount", 0);
            set(BillingService.class, "billingService", null);
            BillingService.pendingRequests.clear();
            set(BillingRegistry.class, "currentObserver", null);
            set(MobilePortalMessages.class, "messageQueue", null);
            thread.set(null, null);
            set(MobilePortalMessageQueue.class, "messageStore", null);
            set(MobilePortalMessageQueue.class, "handler", null);
            set(MobilePortalMessageQueue.class, "alarmSet", false);
            if (StandIns.portal() != null) {
                StandIns.portal().reset();
            }
            // the preferences of this test's application, so that no thread of an earlier test
            // left running can put its own application's back in the cache
            set(PrefsStore.class, "preferences", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        field(cls, name).set(null, value);
    }
}
