package com.dranenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dranenix.lpandroid.LP;
import com.dranenix.lpandroid.LastPassMobile;
import com.obdator.standins.VaultServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The fill scripts run against a page, the page bridge, the translations and the generator. */
@RunWith(RobolectricTestRunner.class)
public class VaultFillTest {
    final VaultTesting t = new VaultTesting();
    final String name = VaultTesting.newName();
    final VaultServer.User u = t.server.addUser(name, "pw", 1);

    /** Runs what the WebView was asked to load (javascript:, percent-decoded) on a page; returns the page's window. */
    Scriptable run(WebView web, String page) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = "javascript:".length(); i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '%') {
                b.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c);
            }
        }
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "lastpass_interface", Context.javaToJS(lastpass_interface.get_instance(), scope));
            cx.evaluateReader(scope, new InputStreamReader(getClass().getResourceAsStream("vault-page.js"), "UTF-8"), "vault-page.js", 1, null);
            cx.evaluateString(scope, "var window=" + page + ",document=window.document,location=window.location;", "page", 1, null);
            cx.evaluateString(scope, b.toString("UTF-8"), "fill", 1, null);
            return scope;
        } finally {
            Context.exit();
        }
    }

    static String value(Scriptable scope, String field) {
        Context cx = Context.enter();
        try {
            return Context.toString(cx.evaluateString(scope, "var e=document.getElementsByTagName('*').filter(function(x){return x.name=='"
                    + field + "';})[0];e.value", "read", 1, null));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void fillFormsFillsAnAddressForm() throws Exception {
        LinkedHashMap<String, String> v = new LinkedHashMap<>();
        v.put("profilelanguage", "en-US");
        v.put("firstname", "J\u00fcrgen");
        v.put("lastname", "Smith");
        v.put("email", "js@example.com");
        v.put("address1", "1 Main St");
        v.put("city", "Springfield");
        v.put("zip", "12345");
        t.server.addFormFill(u, "Home", v);
        LastPassMobile m = t.open();
        m.login(name, "pw");
        t.next("login");
        LPFormFill ff = (LPFormFill) ((Vector) t.next("data")[2]).get(0);

        WebView web = new WebView(t.context);
        assertTrue(m.fillForms(web, ff));
        Scriptable page = run(web, "page('https://shop.example.com/checkout',[{name:'order',fields:["
                + "{name:'firstname'},{name:'lastname'},{name:'email',type:'email'},{name:'address1'},{name:'city'},{name:'zip'},"
                + "{name:'comments',tag:'textarea'}]}])");
        assertEquals("J\u00fcrgen", value(page, "firstname"));
        assertEquals("Smith", value(page, "lastname"));
        assertEquals("js@example.com", value(page, "email"));
        assertEquals("1 Main St", value(page, "address1"));
        assertEquals("Springfield", value(page, "city"));
        assertEquals("12345", value(page, "zip"));
        assertEquals("", value(page, "comments"));
    }

    @Test
    public void fillLoginFillsTheFormAndAChangedPasswordIsOfferedOnSubmit() throws Exception {
        t.server.addSite(u, "Forum", "", "https://forum.example.com/", "bob", "s3cret", null);
        LastPassMobile m = t.open();
        Vector v = t.login(m, name, "pw");

        WebView web = new WebView(t.context);
        web.loadUrl("https://forum.example.com/login");
        LPAccount a = (LPAccount) m.canFill(web).get(0);
        assertTrue(m.fillLogin(web, a));
        Scriptable page = run(web, "page('https://forum.example.com/login',[{name:'search',fields:[{name:'q'}]},"
                + "{name:'login',fields:[{name:'hidden1',type:'hidden'},{name:'nick'},{name:'pass',type:'password'}]}])");
        assertEquals("", value(page, "q"));
        assertEquals("bob", value(page, "nick"));
        assertEquals("s3cret", value(page, "pass"));

        // the user types a new password and submits: the page bridge offers to save it
        Context cx = Context.enter();
        try {
            cx.evaluateString(page, "var f=document.getElementsByTagName('form')[1];f.elements[2].value='n3w pw';"
                    + "f.dispatchEvent({type:'submit'});", "submit", 1, null);
        } finally {
            Context.exit();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save this login to your vault?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageBridgeIsOnTheWebViewAndOffersOnlyUnknownLogins() throws Exception {
        t.server.addSite(u, "Known", "", "https://known.example.com/", "kim", "kpw", null);
        t.server.addNever(u, "https://never.example.org/");
        LastPassMobile m = t.open();
        t.login(m, name, "pw");
        WebView web = new WebView(t.context);
        web.loadUrl("https://known.example.com/");
        m.canFill(web);
        assertSame(lastpass_interface.get_instance(), shadowOf(web).getJavascriptInterface("lastpass_interface"));
        assertNotNull(lastpass_interface.class.getMethod("lpformsubmit", String.class, String.class).getAnnotation(JavascriptInterface.class));

        lastpass_interface bridge = lastpass_interface.get_instance();
        bridge.lpformsubmit("https://known.example.com/in", "f\tu\tkim\ttext\nf\tp\tkpw\tpassword\n");
        bridge.lpformsubmit("https://never.example.org/in", "f\tu\tnia\ttext\nf\tp\tnpw\tpassword\n");
        bridge.lpformsubmit("https://shop.example.com/in", "f\tu\tsam\ttext\nf\tq\t\tsearch\n"); // no password
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        bridge.lpformsubmit("https://new.example.com/in", "f\tu\tnew%40x.com\temail\nf\tp\tp%20w\tpassword\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save this login to your vault?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translationsForEachListedLocale() {
        String[] tags = {"da-DK", "de-DE", "en-GB", "en-US", "es-ES", "es-MX", "fi-FI", "fr-CA", "fr-FR", "hu-HU", "it-IT",
            "ja-JP", "ko-KR", "nb-NO", "nl-NL", "pl-PL", "pt-BR", "pt-PT", "ru-RU", "sk-SK", "sv-SE", "zh-CN", "zh-TW"};
        for (String tag : tags) {
            String table = fflib.get_fftranslations(tag);
            assertTrue(tag, table.startsWith("translations['" + tag + "'] = new Array();"));
            assertTrue(tag, table.length() > 1000);
        }
        assertEquals("", fflib.get_fftranslations("xx-XX"));
    }

    @Test
    public void generatorGivesPronounceablePasswordsOfTheLength() {
        LP.setup_instance();
        GpwData d = new GpwData();
        for (int n = 0; n < 20; n++) {
            String pw = GpwWindow.generate(12);
            assertEquals(12, pw.length());
            for (int i = 0; i + 2 < pw.length(); i++) {
                assertTrue(pw, d.get(pw.charAt(i) - 'a', pw.charAt(i + 1) - 'a', pw.charAt(i + 2) - 'a') > 0);
            }
        }
    }
}
