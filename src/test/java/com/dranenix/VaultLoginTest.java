package com.dranenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranenix.lpandroid.LP;
import com.dranenix.lpandroid.LastPassMobile;
import com.obdator.standins.VaultServer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login through LastPassMobile against the vault stand-in, and LoginHandler's reply branches. */
@RunWith(RobolectricTestRunner.class)
public class VaultLoginTest {
    final VaultTesting t = new VaultTesting();

    @Test
    public void loginLoadsTheDecryptedVault() throws Exception {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "correct horse", 5000);
        t.server.addSite(u, "Mail", "Web", "https://mail.example.com/", "alice", "s3cret", null);
        HashMap<String, String> ff = new HashMap<>();
        ff.put("firstname", "Alice");
        t.server.addFormFill(u, "Home", ff);

        LastPassMobile m = t.open();
        m.login(name, "correct horse");
        assertEquals(true, t.next("login")[1]);
        Object[] data = t.next("data");
        LPAccount a = VaultTesting.byName((Vector) data[1], "Mail");
        assertEquals("Web", a.group);
        assertEquals("https://mail.example.com/", a.url);
        assertEquals("Home", ((LPFormFill) ((Vector) data[2]).get(0)).profilename);

        // session state, the server's iteration count followed, the key file for pwdeckey
        assertTrue(LP.instance.loggedin);
        assertEquals(u.uid, LP.instance.uid);
        assertNotNull(LP.instance.token);
        assertEquals(5000, LP.instance.get_key_iterations());
        assertTrue(LP.instance.localfileexists(name + "_key"));
        assertEquals("alice", m.decrypt(a).username);
        assertEquals("s3cret", m.decrypt(a).password);
        assertTrue(m.verify_password("correct horse"));
        assertFalse(m.verify_password("wrong"));
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws Exception {
        String name = VaultTesting.newName();
        t.server.addUser(name, "right", 1);
        LastPassMobile m = t.open();
        m.login(name, "wrong");
        Object[] e = t.next("login");
        assertEquals(false, e[1]);
        assertEquals("Invalid password.", e[2]);
        assertFalse(LP.instance.loggedin);
    }

    @Test
    public void twoFactorCausePassesThroughUnchanged() throws Exception {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "pw", 1);
        t.server.setOtp(u, "123456");
        LastPassMobile m = t.open();
        m.login(name, "pw");
        assertEquals("googleauthrequired", t.next("login")[2]);
        m.login(name, "pw", "000000", false);
        assertEquals("googleauthfailed", t.next("login")[2]);
        m.login(name, "pw", "123456", true, "Maker-Model");
        assertEquals(true, t.next("login")[1]);
        t.next("data");
        assertTrue(t.events.isEmpty());
    }

    @Test
    public void pbkdf2FallbackLogsInALegacyAccount() throws Exception {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "old pw", 3000, true);
        t.server.addSite(u, "Bank", "", "https://bank.example.com/", "al", "pin", null);
        Vector v = t.login(t.open(), name, "old pw");
        assertNotNull(VaultTesting.byName(v, "Bank"));
        assertTrue(LP.instance.g_oldpbkdf2);
    }

    @Test
    public void expiredTrialIsRefused() throws Exception {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "pw", 1);
        t.server.setTrial(u, System.currentTimeMillis() / 1000 + 3 * 86400);
        LastPassMobile m = t.open();
        t.login(m, name, "pw");

        // the trial ends while logged in: the refreshed vault is refused and the session ends
        t.server.setTrial(u, System.currentTimeMillis() / 1000 - 60);
        m.refreshSites();
        Object[] e = t.next("login");
        assertEquals(false, e[1]);
        assertEquals("Your trial has expired.", e[2]);
        assertFalse(LP.instance.loggedin);

        // and the server refuses the next login
        m.login(name, "pw");
        assertEquals("Your trial has expired.", t.next("login")[2]);
    }

    @Test
    public void redirectIsFollowedAndKeptOverTheServerSetting() throws Exception {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "pw", 1);
        t.server.setHome(u, VaultServer.REGION_EU);
        t.server.addSite(u, "EU site", "", "https://eu.example.com/", "x", "y", null);
        // the redirect names a host of the code; here that name leads to the stand-in's EU region
        LP.instance = new LP() {
            @Override
            public void makerequest(String url, Hashtable post, RequestHandler h) {
                super.makerequest(url.replace("https://" + VaultServer.REGION_EU + "/", t.server.euUrl()), post, h);
            }
        };
        Vector v = t.login(t.open(), name, "pw");
        assertNotNull(VaultTesting.byName(v, "EU site"));

        t.open(); // as LastPassHelper after a logout: new client, then the PREF_LP_SVR setting
        assertEquals("https://" + VaultServer.REGION_EU + "/", LP.instance.URLPrefix2);
    }

    @Test
    public void unreachableServerFallsBackToTheLocalFile() throws Exception {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "pw", 1);
        t.server.addSite(u, "Offline", "", "https://off.example.com/", "o", "p", null);
        LastPassMobile m = t.open();
        t.login(m, name, "pw");
        VaultTesting.waitForLocalFile(name);
        m.logout();

        m.set_urlprefix2("http://127.0.0.1:9/");
        Vector v = t.login(m, name, "pw");
        assertEquals("p", m.decrypt(VaultTesting.byName(v, "Offline")).password);
    }
}
