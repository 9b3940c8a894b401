package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.common.strada.SecLicenceFixture;
import com.obdator.security.complete.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * S1: the start path (application, launcher routing), the single-app screens, the setup flow and
 * the frame's status background and licence title.
 */
@RunWith(RobolectricTestRunner.class)
public class SecStartTest {

    private Application app;

    @Before
    public void setUp() {
        SecTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Leaves no state of this test to the next one (the stand-ins keep running). */
    @After
    public void tearDown() {
        SecTestSupport.reset();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallRoutesToWelcomeWhoseButtonsOpenTheirPages() {
        assertTrue(app instanceof WrApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = next(main);
        assertEquals(ConfiguratorWelcomeScreen.class.getName(), welcome.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ConfiguratorWelcomeScreen screen = start(ConfiguratorWelcomeScreen.class, welcome);
        assertEquals(View.GONE, screen.findViewById(R.id.viewgroup_email).getVisibility());
        screen.findViewById(R.id.link).performClick();
        Intent page = next(screen);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.single_app_url), page.getDataString());
        screen.findViewById(R.id.button).performClick();
        page = next(screen);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=" + app.getString(R.string.single_app_package), page.getDataString());
    }

    @Test
    public void mainShowsTheAccountEmailOnlyWithAnAccount() {
        MainActivity noAccount = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, noAccount.findViewById(R.id.viewgroup_email).getVisibility());
        shadowOf(app).clearNextStartedActivities();

        LicenseManager.setSecondaryName(app, "owner@example.test");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(next(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewgroup_email).getVisibility());
        assertEquals("owner@example.test", ((TextView) main.findViewById(R.id.single_app_email_value)).getText().toString());
        main.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=" + app.getString(R.string.single_app_package), next(main).getDataString());
    }

    @Test
    public void setupFlowGoesPortalLdpCompleteAndDone() {
        LicenseManager.setSecondaryName(app, "owner@example.test");
        ConfiguratorPortalScreen portal = start(ConfiguratorPortalScreen.class, new Intent());
        portal.findViewById(R.id.next_button).performClick();
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_SHIELDS_LOST_PHONE"));
        Intent ldpIntent = next(portal);
        assertEquals(ConfiguratorLdpScreen.class.getName(), ldpIntent.getComponent().getClassName());

        ConfiguratorLdpScreen ldp = start(ConfiguratorLdpScreen.class, ldpIntent);
        ldp.findViewById(R.id.next_button).performClick();
        // Both the next screen and the device-admin request are started (newest first).
        Intent admin = next(ldp);
        Intent completeIntent = next(ldp);
        assertEquals(ConfiguratorCompleteScreen.class.getName(), completeIntent.getComponent().getClassName());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(app, WrDeviceAdminReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        ConfiguratorCompleteScreen complete = start(ConfiguratorCompleteScreen.class, completeIntent);
        assertEquals(app.getString(R.string.configurator_complete_header),
                ((TextView) complete.findViewById(R.id.header_text)).getText().toString());
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_CONFIGURATOR_COMPLETE"));
        complete.findViewById(R.id.next_button).performClick();
        assertEquals(MainActivity.class.getName(), next(complete).getComponent().getClassName());
        assertTrue(complete.isFinishing());
    }

    private static int backgroundColor(Activity activity) {
        Bitmap art = ((BitmapDrawable) activity.findViewById(R.id.AppLayout).getBackground()).getBitmap();
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    @Test
    public void backgroundIsGreenWithoutThreatsAndRedWithAStoredThreat() {
        LicenseManager.setSecondaryName(app, "owner@example.test");
        MainActivity clean = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF2E7D32, backgroundColor(clean));

        AppMatchStore.add(app, new InstalledAppItem(app, "com.example.bad",
                new DefinitionMetadata("Android.Trojan.Bad", DefinitionCategoryEnum.Trojan, 1)));
        MainActivity threat = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFFC62828, backgroundColor(threat));
    }

    @Test
    public void titleFollowsTheLicenceType() {
        LicenseManager.setSecondaryName(app, "owner@example.test");
        MainActivity free = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name), free.getTitle().toString());

        SecLicenceFixture.store(app, "trial", 10, "TRIAL0000000000000001");
        MainActivity trial = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.activity_title_trial), trial.getTitle().toString());

        SecLicenceFixture.store(app, "paid", 100, "PAID0000000000000001");
        MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.activity_title_premium), paid.getTitle().toString());
    }
}
