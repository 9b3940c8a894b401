package com.dranenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranenix.lpandroid.LP;
import com.obdator.standins.VaultServer;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LPCommon's crypto, blob and domain rules that the handlers rest on. */
@RunWith(RobolectricTestRunner.class)
public class VaultCoreTest {
    final VaultTesting t = new VaultTesting();
    final LP lp;

    public VaultCoreTest() {
        LP.setup_instance();
        lp = LP.instance;
        lp.api_context = t.context;
    }

    @Test
    public void lpdecReadsWhatTheServerEncrypts() {
        String name = VaultTesting.newName();
        VaultServer.User u = t.server.addUser(name, "pw", 1);
        lp.username = name;
        ((LPCommon) lp).key = lp.make_key(name, "pw", 1, false);
        assertEquals("h\u00e9llo", lp.utf8_decode(lp.lpdec(u.enc("h\u00e9llo", null), true)));
        String sharekey = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
        assertEquals("shared", lp.lpdec(u.enc("shared", sharekey), false, sharekey));
        assertEquals("", lp.lpdec(u.enc("shared", sharekey), false)); // the vault key does not open it
        assertEquals("", lp.lpdec("not base64!", false));
        assertEquals("", lp.lpdec(null, true));
        assertEquals("A", Base64.decode("QQ=="));
        assertNull(Base64.decode("QQ=")); // one pad where two are due is malformed
    }

    @Test
    public void parseMobileRefusesIncompleteAndExpiredBlobs() {
        LPAccount a = new LPAccount();
        a.aid = "7";
        a.hexurl = lp.bin2hex("https://x.example.com/");
        Vector accts = new Vector();
        accts.add(a);
        lp.accts_version = 42;
        lp.trialexp = Long.toString(System.currentTimeMillis() / 1000 + 3600);
        lp.rewritelocalfile("blob", accts, new Vector(), new Vector(), new Vector());
        String blob = lp.readlocalfile("blob");
        assertEquals(2, lp.unserialize_num(blob.substring(4, 8)));
        assertTrue(lp.parse_mobile(blob, VaultTesting.holder()));
        assertFalse(lp.parse_mobile(blob.substring(0, blob.length() - 3), VaultTesting.holder()));
        assertFalse(lp.parse_mobile(blob.substring(0, blob.length() - 10), VaultTesting.holder())); // no ENDM

        lp.trialexp = Long.toString(System.currentTimeMillis() / 1000 - 1);
        lp.rewritelocalfile("blob", accts, new Vector(), new Vector(), new Vector());
        LPCommon.parse_mobile_values pmv = VaultTesting.holder();
        assertFalse(lp.parse_mobile(lp.readlocalfile("blob"), pmv));
        assertEquals(lp.trialexp, pmv.trialexp); // AcctsHandler reads it to end the session
    }

    @Test
    public void domainOfAUrl() {
        assertEquals("example.co.uk", lp.gettld_url("https://user@a.b.Example.co.uk:8443/x?y"));
        assertEquals("example.com", lp.gettld_url("intranet.example.com"));
        assertEquals("192.168.1.2", lp.gettld_url("http://192.168.1.2/login"));
        assertTrue(lp.compare_tlds("https://mail.example.com/", "http://www.example.com:8080/"));
        assertFalse(lp.compare_tlds("https://example.com.evil.org/", "https://example.com/"));
    }
}
