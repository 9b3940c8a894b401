package com.dranenix;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dranenix.lpandroid.LP;
import com.dranenix.lpandroid.LastPassCallback;
import com.dranenix.lpandroid.LastPassMobile;
import com.obdator.standins.StandIns;
import com.obdator.standins.VaultServer;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.preference.PreferenceManager;

/** Shared setup of the vault tests: the stand-in, a fresh client, and what the callback heard. */
final class VaultTesting implements LastPassCallback {
    static int users = 0;
    final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    final Context context = RuntimeEnvironment.getApplication();
    final VaultServer server;

    VaultTesting() {
        StandIns.start(context);
        server = VaultServer.start();
        RequestHandler.retry_enabled = false;
        // The library has one instance per process: end the last test's session and let its
        // requests finish, so no late reply lands in this test.
        if (LP.instance != null) {
            LP.instance.logout(false);
        }
        try {
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(th -> th.getClass().getName().endsWith("RequestThread")));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        LP.instance = null;
        LPCommon.instance = null;
    }

    /** A new user name, so tests never share server state. */
    static synchronized String newName() {
        return "user" + (++users) + "-" + System.nanoTime() + "@vault.test";
    }

    /** The client the way browser.LastPassHelper makes it, pointed at the stand-in. */
    LastPassMobile open() {
        LastPassMobile m = new LastPassMobile(context, this);
        m.set_urlprefix2(PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_LP_SVR", ""));
        return m;
    }

    @Override
    public void loginResponse(boolean success, String error) {
        events.add(new Object[] {"login", success, error});
    }

    @Override
    public void dataAvailable(Vector accounts, Vector formfills) {
        events.add(new Object[] {"data", accounts, formfills});
    }

    Object[] next(String kind) throws InterruptedException {
        Object[] e = events.poll(20, TimeUnit.SECONDS);
        if (e == null || !e[0].equals(kind)) {
            throw new AssertionError("expected " + kind + ", got " + (e == null ? "nothing" : e[0] + " " + e[1] + " " + e[2]));
        }
        return e;
    }

    /** Logs in and returns the accounts of the first dataAvailable. */
    Vector login(LastPassMobile m, String user, String pw) throws InterruptedException {
        m.login(user, pw);
        Object[] l = next("login");
        if (!(Boolean) l[1]) {
            throw new AssertionError("login failed: " + l[2]);
        }
        return (Vector) next("data")[1];
    }

    static LPAccount byName(Vector v, String name) {
        for (Object o : v) {
            if (((LPAccount) o).name.equals(name)) {
                return (LPAccount) o;
            }
        }
        return null;
    }

    /** An empty holder for what parse_mobile reads. */
    static LPCommon.parse_mobile_values holder() {
        LPCommon.parse_mobile_values pmv = new LPCommon.parse_mobile_values();
        pmv.LPAccounts = new Vector();
        pmv.LPAppAccounts = new Vector();
        pmv.LPFormFills = new Vector();
        pmv.LPIdentities = new Vector();
        pmv.LPShares = new Vector();
        pmv.LPAttaches = new Vector();
        return pmv;
    }

    /** Waits until the background write of a user's local file has ended: the file parses. */
    static void waitForLocalFile(String name) throws InterruptedException {
        waitFor(() -> LP.instance.parse_mobile(String.valueOf(LP.instance.readlocalfile(name)), holder()));
    }

    static void waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!c.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
