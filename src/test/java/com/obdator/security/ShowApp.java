package com.obdator.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.obdator.standins.StandIns;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not a test: surefire's default includes don't match the name):
 * {@code mvn -q test-compile exec:java [-Dexec.args=<activity class>]}. Boots the app under
 * Robolectric with its manifest, starts the stand-in servers, starts the launcher activity (or the
 * one named), follows the activities the app itself starts and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("show.activity", args[0]);
        }
        Result r = new JUnitCore().run(ShowApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("show.activity");
        Intent intent;
        if (name == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        } else {
            intent = new Intent().setComponent(new ComponentName(app, name));
        }
        for (int screens = 0; intent != null && screens < 8; screens++) {
            Activity activity = show(intent);
            intent = next(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== activity: " + cls.getName() + " title=\"" + activity.getTitle() + "\"");
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            dump(content, "  ");
        }
        return activity;
    }

    /** The next activity of this app that the shown one started, if any; other intents are printed. */
    private static Intent next(Activity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            ComponentName c = started.getComponent();
            if (c == null) {
                ResolveInfo ri = activity.getPackageManager().resolveActivity(started, 0);
                if (ri != null && ri.activityInfo.packageName.equals(activity.getPackageName())) {
                    c = new ComponentName(activity, ri.activityInfo.name);
                }
            }
            if (c != null && c.getPackageName().equals(activity.getPackageName())) {
                return started.setComponent(c);
            }
            System.out.println("  -> started: " + started);
        }
        return null;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof ViewGroup) {
            if (!id.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + id);
            }
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        } else if (!text.isEmpty() || v instanceof Button || !id.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
    }
}
