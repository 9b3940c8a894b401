package com.dranenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.dranenix.lpandroid.LP;
import com.dranenix.lpandroid.LPsearch;
import com.dranenix.lpandroid.LastPassMobile;
import com.obdator.standins.VaultServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loaded vault: its lists, refresh and logout, matching, icons, attachments, retries, search. */
@RunWith(RobolectricTestRunner.class)
public class VaultSitesTest {
    final VaultTesting t = new VaultTesting();
    final String name = VaultTesting.newName();
    final VaultServer.User u = t.server.addUser(name, "pw", 1);

    static String names(Vector v) {
        StringBuilder b = new StringBuilder();
        for (Object o : v) {
            b.append(((LPAccount) o).name).append(';');
        }
        return b.toString();
    }

    @Test
    public void sharesAppsAndIdentitiesLoadAndTheLocalFileReadsBack() throws Exception {
        VaultServer.Item team = t.server.addShare(u, "Team");
        VaultServer.Item wiki = t.server.addSite(u, "Wiki", "Web", "https://wiki.example.com/", "w", "wpw", team);
        t.server.addSite(u, "bank", "", "https://bank.example.com/", "b", "bpw", null);
        t.server.addApp(u, "Mail app", "Apps");
        t.server.addIdentity(u, "Work", wiki);
        LastPassMobile m = t.open();
        Vector v = t.login(m, name, "pw");

        assertEquals("bank;Wiki;", names(v)); // sorted ignoring case
        LPAccount w = VaultTesting.byName(v, "Wiki");
        assertEquals("Team\\Web", w.group);
        assertEquals("(none)", VaultTesting.byName(v, "bank").group);
        assertEquals("wpw", m.decrypt(w).password); // decrypted with the share's key
        assertEquals("Mail app", ((LPAppAccount) LP.instance.LPAppAccounts.get(0)).name);
        assertEquals("Work", ((LPIdentity) LP.instance.LPIdentities.get(0)).name);

        VaultTesting.waitForLocalFile(name); // the server's copy is written on a thread of its own
        LP.instance.rewritelocalfile(name, LP.instance.LPAccounts, LP.instance.LPFormFills, LP.instance.LPIdentities, LP.instance.LPAppAccounts);
        LPCommon.parse_mobile_values pmv = VaultTesting.holder();
        assertTrue(LP.instance.parse_mobile(LP.instance.readlocalfile(name), pmv));
        assertEquals(2, pmv.LPAccounts.size());
        assertEquals("Team", ((LPShare) pmv.LPShares.get(0)).decsharename);
        assertEquals(LP.instance.accts_version, pmv.accts_version);
        // the file keeps the encrypted names, whose order is not the decrypted one
        LPAccount back = (LPAccount) pmv.LPAccounts.get(0);
        if (!w.encname.equals(back.encname))
            back = (LPAccount) pmv.LPAccounts.get(1);
        assertEquals(w.encname, back.encname);
        assertEquals("https://wiki.example.com/", back.url);
        assertEquals(2, back.fields.size());
    }

    @Test
    public void refreshSeesServerChangesAndLogoutEndsTheSession() throws Exception {
        LastPassMobile m = t.open();
        t.login(m, name, "pw");
        t.server.addSite(u, "Later", "", "https://later.example.com/", "l", "lpw", null);
        m.refreshSites();
        assertEquals("Later;", names((Vector) t.next("data")[1]));

        m.logout();
        assertFalse(LP.instance.loggedin);
        assertTrue(LP.instance.LPAccounts.isEmpty());
        assertNull(LP.instance.username);
    }

    @Test
    public void canFillOffersTheSitesOfThePagesDomainBestMatchFirst() throws Exception {
        t.server.addSite(u, "www", "", "https://www.example.com/", "a", "b", null);
        t.server.addSite(u, "mail", "", "https://mail.example.com/login", "a", "b", null);
        t.server.addSite(u, "other", "", "https://mail.example.org/login", "a", "b", null);
        t.server.addBasicAuth(u, "intranet", "http://intranet.example.com/", "Staff", "s", "spw");
        t.server.addBasicAuth(u, "intranet2", "http://intranet.example.com/", "Board", "s", "spw");
        t.server.addNever(u, "https://ads.example.net/banner");
        LastPassMobile m = t.open();
        t.login(m, name, "pw");
        assertTrue(LP.instance.has_never_save("http://www.example.net/"));
        assertFalse(LP.instance.has_never_save("https://mail.example.com/"));

        WebView web = new WebView(t.context);
        web.loadUrl("https://mail.example.com/login?next=1");
        assertEquals("mail;www;intranet;intranet2;", names(m.canFill(web)));
        // LastPassHelper.addBasicAuthMenu passes the auth host and realm
        assertEquals("intranet2;intranet;", names(m.canFill("intranet.example.com", "Board")));
    }

    @Test
    public void iconsAndBinaryAttachmentsLoadIntact() throws Exception {
        byte[] bytes = new byte[256];
        for (int i = 0; i < 256; i++) {
            bytes[i] = (byte) i;
        }
        VaultServer.Item site = t.server.addSite(u, "Files", "", "https://files.example.com/", "f", "fpw", null);
        t.server.addAttachment(u, site, "application/octet-stream", bytes);
        t.server.addIcon(u, "files.example.com", new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff});
        LastPassMobile m = t.open();
        t.login(m, name, "pw");

        String id = site.get("aid") + "-1";
        VaultTesting.waitFor(() -> LP.instance.localfileexists(name + "_" + id + "_attach")
                && LP.instance.readlocalfile(name + "_" + id + "_attach").length() == bytes.length);
        assertArrayEquals(bytes, LP.instance.readlocalfile(name + "_" + id + "_attach").getBytes("ISO-8859-1"));
        VaultTesting.waitFor(() -> LP.instance.icons_2.containsKey("files.example.com"));
        assertEquals("\u0089PNG\u0000\u00ff", LP.instance.icons_2.get("files.example.com"));

        // an upload goes through RequestThread's attachment path byte for byte
        File f = new File(t.context.getCacheDir(), "upload.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        LPAccount a = m.decrypt(VaultTesting.byName(LP.instance.LPAccounts, "Files"));
        Hashtable post = new Hashtable();
        post.put("aid", a.aid);
        post.put("attachbytes7", f.getAbsolutePath());
        UpdateHandler h = new UpdateHandler(a);
        LP.instance.makerequest(LP.instance.URLPrefix2 + "show.php", post, h);
        VaultTesting.waitFor(() -> t.server.attachment(u, a.aid + "-7") != null);
        assertArrayEquals(bytes, t.server.attachment(u, a.aid + "-7"));
    }

    @Test
    public void aChangedPasswordKeepsTheEntryAndFollowsIntoItsFormFields() throws Exception {
        t.server.addSite(u, "Forum", "", "https://forum.example.com/", "bob", "old", null);
        LastPassMobile m = t.open();
        t.login(m, name, "pw");
        LPAccount a = VaultTesting.byName(LP.instance.LPAccounts, "Forum");
        LPField f = new LPField();
        f.name = "pass";
        f.type = "password";
        f.formname = "";
        f.value = a.password;
        a.fields.add(f);
        LPAccount changed = new LPAccount();
        changed.aid = a.aid;
        changed.name = a.name;
        changed.group = a.group;
        changed.url = a.url;
        changed.username = a.username;
        changed.password = u.enc("new", null);
        changed.fields = new Vector();
        new UpdateHandler(changed);
        LPAccount now = m.decrypt(VaultTesting.byName(LP.instance.LPAccounts, "Forum"));
        assertEquals("new", now.password);
        assertEquals("new", ((LPField) now.fields.get(now.fields.size() - 1)).value);
    }

    @Test
    public void failedQueueableEditIsStoredAndReplayed() throws Exception {
        VaultServer.Item site = t.server.addSite(u, "Forum", "", "https://forum.example.com/", "bob", "old", null);
        LastPassMobile m = t.open();
        t.login(m, name, "pw");
        String aid = site.get("aid");

        RequestHandler.retry_enabled = true;
        t.server.down = true;
        LPField f = new LPField();
        f.name = "username";
        f.type = "text";
        f.formname = "";
        f.value = u.enc("bob2", null);
        Vector fields = new Vector();
        fields.add(f);
        Hashtable post = new Hashtable();
        post.put("aid", aid);
        post.put("field0name", f.name);
        post.put("field0type", f.type);
        post.put("field0value", f.value);
        LP.instance.makerequest(LP.instance.URLPrefix2 + "fields.php", post, new FieldsHandler(aid, fields));
        VaultTesting.waitFor(() -> RequestHandler.ReadRetryFile(true).size() == 1);
        assertTrue(LP.instance.readlocalfile(name + "_retry").startsWith("LastPassRetry<" + LP.instance.URLPrefix2 + "fields.php\n"));

        t.server.down = false;
        RequestHandler.RetryTimerProc();
        // the replay succeeds, empties the queue and refreshes the sites from the server
        Vector v = (Vector) t.next("data")[1];
        LPAccount forum = m.decrypt((LPAccount) v.get(0));
        assertEquals("bob2", ((LPField) forum.fields.get(0)).value);
        assertEquals(0, RequestHandler.ReadRetryFile(true).size());
        RequestHandler.retry_enabled = false;
    }

    @Test
    public void searchSuggestsMatchingSites() throws Exception {
        t.server.addSite(u, "Post", "Mail", "https://WEBMAIL.example.com/", "a", "b", null);
        t.server.addSite(u, "Shop", "", "https://shop.example.net/", "a", "b", null);
        t.login(t.open(), name, "pw");

        Cursor c = new LPsearch().query(Uri.parse("content://vault/search_suggest_query/webmail"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Post", c.getString(2));
        c.close();
        assertNull(new LPsearch().query(Uri.parse("content://vault/search_suggest_query/nothing"), null, null, null, null));
    }
}
