package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dranenix.LPCommon;
import com.dranenix.lpandroid.LP;
import com.obdator.standins.VaultServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The vault in the browser, against the vault server's stand-in: unlock, the site list, details
 * behind the password prompt, opening a site, the session time-out, logout; login and form fills on
 * a page; HTTP authentication answered from the vault.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserVaultTest {

    private static final String MASTER = "correct horse";
    private static int users;

    private String base;
    private String user;
    private VaultServer server;
    private VaultServer.User account;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        // the vault library keeps one session per process: end the last test's
        if (LP.instance != null)
            LP.instance.logout(false);
        BrowserTestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("RequestThread")));
        LP.instance = null;
        LPCommon.instance = null;
        ReflectionHelpers.setStaticField(Class.forName("com.dranenix.RequestHandler"), "retry_enabled", false);

        base = BrowserTestSupport.base();
        server = VaultServer.start();
        user = "browser" + (++users) + "-" + System.nanoTime() + "@vault.test";
        account = server.addUser(user, MASTER, 1);
    }

    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        BrowserTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotSame(previous, ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the master password into the re-prompt and confirms. */
    private static void enterPassword(AlertDialog prompt) {
        ((EditText) shadowOf(prompt).getView()).setText(MASTER);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(SiteListActivity tab) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tab.adapter.getCount(); i++)
            names.add(tab.adapter.getItem(i).getTitle());
        return names;
    }

    @Test
    public void unlockListDetailsOpenTimeoutAndLogout() throws Exception {
        server.addSite(account, "Local", "Work", base + "/a.html", "alice", "a-secret", null);
        VaultServer.Item bank = server.addSite(account, "Bank", "Money", "https://bank.example/", "al", "pin-1234", null);
        ((Map<String, String>) ReflectionHelpers.getField(bank, "values")).put("pwprotect", "1");
        ActivityController<ActivitySecureWebMain> browser = BrowserTestSupport.start(base + "/b.html", null);

        // the vault tab asks for the account, logs in and lists the sites
        ActivityController<TabLastPassSites> vault = Robolectric.buildActivity(TabLastPassSites.class).setup();
        TabLastPassSites tab = vault.get();
        AlertDialog login = awaitDialog(null);
        ((EditText) login.findViewById(ViewIds.edit_username)).setText(user);
        ((EditText) login.findViewById(ViewIds.edit_password)).setText(MASTER);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserTestSupport.idleUntil(() -> tab.adapter.getCount() == 2);
        assertTrue(LastPassHelper.isLoggedIn());
        assertTrue(names(tab).containsAll(List.of("Local", "Bank")));
        int bankAt = names(tab).indexOf("Bank");

        // a protected site's details only after the master password; then the password is shown
        tab.onContextItemSelected(BrowserTestSupport.listItem(3, bankAt));
        enterPassword(awaitDialog(login));
        Intent details = shadowOf(tab).getNextStartedActivity();
        ActivityLastPassSiteDetails site = Robolectric.buildActivity(ActivityLastPassSiteDetails.class, details).setup().get();
        assertEquals("Bank", ((TextView) site.findViewById(ViewIds.text_site_name)).getText().toString());
        assertEquals("Money", ((TextView) site.findViewById(ViewIds.text_site_group)).getText().toString());
        assertEquals("al", ((TextView) site.findViewById(ViewIds.text_site_username)).getText().toString());
        TextView password = site.findViewById(ViewIds.text_site_password);
        assertFalse(password.getText().toString().contains("pin-1234"));
        password.performClick();
        assertEquals("pin-1234", password.getText().toString());

        // open a site in the browser
        tab.onContextItemSelected(BrowserTestSupport.listItem(1, 1 - bankAt));
        browser.newIntent(shadowOf(tab).getNextStartedActivity());
        assertEquals(base + "/a.html", shadowOf(BrowserTestSupport.currentWebView()).getLastLoadedUrl());

        // after the session's time the list asks for the master password again
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        new SessionTimeoutTask().run();
        vault.pause().resume();
        enterPassword(awaitDialog(before));
        BrowserTestSupport.idleUntil(() -> tab.adapter.getCount() == 2);
        assertEquals(2, tab.adapter.getCount());

        // logout empties the list and forgets the account
        RoboMenu menu = new RoboMenu(tab);
        tab.onPrepareOptionsMenu(menu);
        tab.onOptionsItemSelected(menu.findItem(102));
        assertFalse(LastPassHelper.isLoggedIn());
        assertEquals(0, tab.adapter.getCount());
        assertEquals("", PreferenceStore.getString(tab, "PREF_LP_USERNAME"));
    }

    /** An HTTP auth request as the WebView hands it over; it records the answer. */
    static final class AuthRequest extends HttpAuthHandler {
        String answer;
        boolean useStored = true;

        @Override
        public boolean useHttpAuthUsernamePassword() {
            return useStored;
        }

        @Override
        public void proceed(String username, String password) {
            answer = username + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancelled";
        }
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle())))
                return item;
            if (item.hasSubMenu() && find(item.getSubMenu(), title) != null)
                return find(item.getSubMenu(), title);
        }
        return null;
    }

    @Test
    public void pageFillsAndHttpAuthComeFromTheVault() throws Exception {
        server.addSite(account, "Local", "", base + "/a.html", "alice", "a-secret", null);
        Map<String, String> profile = new HashMap<>();
        profile.put("firstname", "Alice");
        server.addFormFill(account, "Home", profile);
        VaultServer.Item intranet = server.addBasicAuth(account, "Intranet", base + "/private/", "Staff", "staffer", "st-pw");
        // the stored account logs in when the browser starts
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("PREF_LP_USERNAME", user).commit();
        PreferenceStore.saveLastPassPassword(RuntimeEnvironment.getApplication(), MASTER);
        ActivityController<ActivitySecureWebMain> controller = BrowserTestSupport.start(base + "/a.html", null);
        ActivitySecureWebMain browser = controller.get();
        WebView webView = BrowserTestSupport.currentWebView();
        BrowserTestSupport.idleUntil(() -> LastPassHelper.getAccounts().size() == 3);
        BrowserTestSupport.finishLoad(webView);

        // the vault menu offers the page's login and the form fill profile
        RoboMenu menu = new RoboMenu(browser);
        browser.addVaultItems(menu);
        browser.onContextItemSelected(find(menu, "Local"));
        enterPassword(awaitDialog(null));
        String fill = shadowOf(webView).getLastLoadedUrl();
        assertTrue(fill.startsWith("javascript:"));
        assertTrue(fill.contains("alice") && fill.contains("a-secret"));

        shadowOf(webView).pushEntryToHistory(base + "/a.html");
        browser.onContextItemSelected(find(menu, "Home"));
        String form = shadowOf(webView).getLastLoadedUrl();
        assertTrue(form.startsWith("javascript:") && form.contains("Alice"));

        // a site opened from the vault: its HTTP auth is answered with its account, no dialog
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        controller.newIntent(new Intent(browser, ActivitySecureWebMain.class)
                .putExtra("url", base + "/private/").putExtra("aid", intranet.get("aid")));
        WebView privateView = BrowserTestSupport.currentWebView();
        shadowOf(privateView).pushEntryToHistory(base + "/private/");
        AuthRequest request = new AuthRequest();
        ((SecureBrowserTab) ActivitySecureWebMain.currentTab).onReceivedHttpAuthRequest(privateView, request, "127.0.0.1", "Staff");
        ShadowLooper.idleMainLooper();
        assertEquals("staffer:st-pw", request.answer);
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(LastPassLoginDialog.isDialogShowing());

        // asked again without stored answers: the vault's menu offers the account, picking it answers
        AuthRequest again = new AuthRequest();
        again.useStored = false;
        ((SecureBrowserTab) ActivitySecureWebMain.currentTab).onReceivedHttpAuthRequest(privateView, again, "127.0.0.1", "Staff");
        ShadowLooper.idleMainLooper();
        assertEquals(null, again.answer);
        assertFalse(LastPassLoginDialog.isDialogShowing());
        RoboMenuItem pick = new RoboMenuItem(Integer.parseInt(intranet.get("aid")));
        pick.setGroupId(LastPassConstants.LP_MENUGROUP_BASICAUTH);
        browser.onContextItemSelected(pick);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("staffer:st-pw", again.answer);

        // a host the vault has nothing for: the request is cancelled and the browser's own dialog asks
        AuthRequest other = new AuthRequest();
        ((SecureBrowserTab) ActivitySecureWebMain.currentTab).onReceivedHttpAuthRequest(privateView, other, "other.example", "Elsewhere");
        ShadowLooper.idleMainLooper();
        assertEquals("cancelled", other.answer);
        assertTrue(LastPassLoginDialog.isDialogShowing());
    }
}
