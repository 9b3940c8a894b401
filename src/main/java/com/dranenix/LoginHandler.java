/*
 * Handles the server's XML reply to a login request. Success parses it with a SAX handler that
 * reacts only to an ok or error element. On ok, it copies session, key and preference values from
 * the element's attributes into the shared LPCommon.instance state and marks the user logged in.
 * It then either reuses a cached account blob whose version matches the server's or requests the
 * account list through an AcctsHandler. On error, it may switch server and log in again, re-prompt
 * for a second factor, retry with another key derivation, or end in Failure, which can fall back
 * to the cached account data for an offline login.
 */
package com.dranenix;

import java.util.Hashtable;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends RequestHandler {
    /**
     * Credentials and data-location choice are kept only so the error path can call login again
     * with the same arguments; the first constructor leaves them null and zero.
     */
    String username;
    String password;
    int datalocationchoice;
    /**
     * Set to true once an ok or error element is seen; if it is still false after parsing, Success
     * treats the reply as a failure.
     */
    boolean success;
    public boolean force_logout_on_error;
    /**
     * True for a check login: the ok path then validates the local key file and may re-prompt for
     * a second factor, and Failure only clears the fingerprint password instead of falling back or
     * alerting.
     */
    boolean check;
    /**
     * Passed unchanged to every multifactor_reprompt call.
     */
    Hashtable multifactor_postdata;

    public LoginHandler(boolean c, Hashtable mp) {
        success = false;
        force_logout_on_error = false;
        check = c;
        multifactor_postdata = mp;
    }

    /**
     * Chains to the other constructor with check false, so a full login starts with success false
     * like a check login.
     */
    public LoginHandler(String u, String p, int dl, Hashtable mp) {
        this(false, mp);
        username = u;
        password = p;
        datalocationchoice = dl;
    }

    @Override
    public void Success(String xml) {
        // All reply handling lives in this callback; names are compared case-insensitively against
        // both the local and qualified name because SAX fills only one of them, depending on
        // whether the parser is namespace-aware.
        DefaultHandler xmlh = new DefaultHandler() {
            @Override
            public void startElement(String namespaceURI, String localName,
                                     String qName, Attributes attrs) {
                if (localName.equalsIgnoreCase("ok")
                        || qName.equalsIgnoreCase("ok")) {
                    // Read before the check branch because the same key is validated here and
                    // later written back with write_key_file.
                    String pwdeckey = attrs.getValue("pwdeckey");
                    if (check) {
                        // A key file that does not match ends the ok handling with success still
                        // false; with check set, Failure only clears the fingerprint password.
                        if (!LPCommon.instance.read_key_file(pwdeckey,
                                attrs.getValue("lpusername"))) {
                            Failure("");
                            return;
                        }
                        String googleauthenabled = attrs
                                .getValue("googleauthenabled");
                        // When a second factor is enabled but the reply does not confirm that the
                        // one-time code was accepted, a started reprompt ends this reply's
                        // handling; if multifactor_reprompt returns false, the login continues.
                        if (googleauthenabled != null
                                && googleauthenabled.equals("1")) {
                            String googleauthotpok = attrs
                                    .getValue("googleauthotpok");
                            if (googleauthotpok == null
                                    || googleauthotpok.length() == 0) {
                                if (LPCommon.instance.multifactor_reprompt(
                                        "googleauth", multifactor_postdata,
                                        check))
                                    return;
                            }
                        }
                        // The cached encrypted private key is loaded here and may be cleared or
                        // replaced by the hash and key checks further down.
                        LPCommon.instance.privatekeyenc = LPCommon.instance
                                .readlocalfile(attrs.getValue("lpusername")
                                        + "_privatekeyenc");
                    }
                    String disallowpw = attrs
                            .getValue("disallowmasterpasswordsavemobile");
                    // When the server disallows saving the master password, any saved password is
                    // erased and remembering is turned off.
                    if (disallowpw != null && disallowpw.equals("1")) {
                        LPCommon.instance.setpref("loginpw", "");
                        LPCommon.instance.setpref("rememberpassword", "0");
                    }
                    String logoffbackground = attrs
                            .getValue("logoffbackground");
                    // A value of -1 leaves the stored preference unchanged.
                    if (logoffbackground != null
                            && !logoffbackground.equals("-1"))
                        LPCommon.instance.setpref("logoffbackgroundmins",
                                logoffbackground);

                    String requirepin = attrs.getValue("requirepin");
                    if (requirepin == null)
                        requirepin = "0";
                    LPCommon.instance.setpref("requirepin", requirepin);

                    String cid = attrs.getValue("cid"); // number
                    // Missing, empty or 0 clears only the override and leaves checkloginonactivate
                    // as it was; any other value turns on both.
                    if (cid == null || cid.length() <= 0 || cid.equals("0")) {
                        LPCommon.instance.setpref(
                                "checkloginonactivateoverride", "0");
                    } else {
                        LPCommon.instance.setpref("checkloginonactivate", "1");
                        LPCommon.instance.setpref(
                                "checkloginonactivateoverride", "1");
                    }

                    String enableserverlogging = attrs
                            .getValue("enablelogging");
                    if (enableserverlogging == null)
                        enableserverlogging = "0";
                    LPCommon.instance.setpref("enableserverlogging",
                            enableserverlogging);

                    String privatekeyenchash = attrs
                            .getValue("privatekeyenchash");
                    // A cached key whose SHA256 differs from the server's hash is dropped from
                    // memory and disk; a missing hash or an empty cache skips the comparison.
                    if (privatekeyenchash != null
                            && LPCommon.instance.privatekeyenc != null
                            && LPCommon.instance.privatekeyenc.length() > 0
                            && !privatekeyenchash
                            .equals(LPCommon.instance
                                    .SHA256(LPCommon.instance.privatekeyenc))) {
                        LPCommon.instance.privatekeyenc = null;
                        LPCommon.instance.deletelocalfile(LPCommon.instance.username + "_privatekeyenc");
                    }
                    // A key sent in the reply replaces the cached one and is written to disk; it
                    // comes after the hash check so a freshly sent key is never cleared.
                    String privatekeyenc = attrs.getValue("privatekeyenc");
                    if (privatekeyenc != null && privatekeyenc.length() > 0) {
                        LPCommon.instance.privatekeyenc = privatekeyenc;
                        LPCommon.instance.writelocalfile(LPCommon.instance.username + "_privatekeyenc", privatekeyenc);
                    }
                    String pwresetreqd = attrs.getValue("pwresetreqd");
                    LPCommon.instance.pwresetreqd = (pwresetreqd != null && pwresetreqd.equals("1"));

                    // Set before the early returns below so the final check in Success does not
                    // report a failure for a completed login.
                    success = true;
                    String upgrade = attrs.getValue("upgrade");
                    if (upgrade != null && upgrade.equals("1"))
                        LPCommon.instance.askupgrade();
                    LPCommon.instance.uid = (attrs.getValue("uid") != null ?
                            attrs.getValue("uid") : "");
                    LPCommon.instance.setpref("uid", LPCommon.instance.uid);
                    LPCommon.instance.wxsessid = (attrs.getValue("sessionid") != null ? attrs
                            .getValue("sessionid") : "");
                    LPCommon.instance.setpref("wxsessid",
                            LPCommon.instance.wxsessid);

                    LPCommon.instance.write_key_file(pwdeckey);
                    LPCommon.instance.isadmin = (attrs.getValue("isadmin") != null ?
                            attrs.getValue("isadmin").equals("1") : false);
                    LPCommon.instance.disableoffline = (attrs.getValue("disableoffline") != null ?
                            attrs.getValue("disableoffline").equals("1")
                            : false);
                    // Removes the cached account file and its _check companion, so a later Failure
                    // finds no local file to fall back on.
                    if (LPCommon.instance.disableoffline) {
                        LPCommon.instance.deletelocalfile(LPCommon.instance.username);
                        LPCommon.instance.deletelocalfile(LPCommon.instance.username
                                + "_check");
                    }
                    LPCommon.instance.setToken(attrs.getValue("token"));
                    String ms = attrs.getValue("multifactorscore");
                    // A missing or non-numeric score becomes 0; parseInt(null) throws
                    // NumberFormatException, which this catch covers.
                    try {
                        LPCommon.instance.multifactor_score = Integer.parseInt(ms);
                    } catch (Exception e) {
                        LPCommon.instance.multifactor_score = 0;
                    }
                    LPCommon.instance.sendchallengescore = (attrs.getValue("sendchallengescore") != null ?
                            attrs.getValue("sendchallengescore").equals("1") : false);

                    LPCommon.instance.lastchallengets = attrs.getValue("lastchallengets");

                    LPCommon.instance.loggedin = true;
                    // Read before the reset because it decides below whether cached account data
                    // is already loaded.
                    boolean local_login_SENT = LPCommon.instance.local_login;
                    LPCommon.instance.local_login = false;
                    LPCommon.instance.login_state_changed();
                    LPCommon.instance.curriid = (LPCommon.instance.LPISLOC ? "" : LPCommon.instance
                            .getpref("curriid", true));
                    LPCommon.instance.currlpi = null;

                    // Stays 0 when the attribute is missing or not a number, since the catch is
                    // empty.
                    int accts_version = 0;
                    try {
                        accts_version = (attrs.getValue("accts_version") != null ? Integer
                                .parseInt(attrs.getValue("accts_version"))
                                : 0);
                    } catch (NumberFormatException e) {
                    }
                    // Icon and attachment versions follow the same rule but reset to 0 explicitly
                    // on bad input.
                    try {
                        LPCommon.instance.iconsversion = (attrs.getValue("iconsversion") != null ? Integer
                                .parseInt(attrs
                                        .getValue("iconsversion"))
                                : 0);
                    } catch (NumberFormatException e) {
                        LPCommon.instance.iconsversion = 0;
                    }
                    try {
                        LPCommon.instance.attachversion = (attrs.getValue("attachversion") != null ? Integer
                                .parseInt(attrs
                                        .getValue("attachversion"))
                                : 0);
                    } catch (NumberFormatException e) {
                        LPCommon.instance.attachversion = 0;
                    }
                    String note_title = attrs.getValue("note_title");
                    String note_text = attrs.getValue("note_text");
                    String note_url = attrs.getValue("note_url");

                    // A login message is queued only when it has body text; title and URL may be
                    // null.
                    if (note_text != null && note_text.length() > 0)
                        LPCommon.instance.add_login_message(note_title, note_text, note_url);

                    LPCommon.instance.fingerprint_ask();

                    AcctsHandler acctshandler = new AcctsHandler();
                    // After a local login the account list is already loaded, so the download runs
                    // without status messages and is skipped entirely when the loaded
                    // accts_version equals the server's.
                    if (local_login_SENT) {
                        acctshandler.nostatus = true;
                        if (LPCommon.instance.accts_version == accts_version)
                            return; // keep local version
                    } else {
                        LPCommon.instance.login_status(true, "success");
                        LPCommon.instance.showstatus(LPCommon.instance.gs("retrievingsites"));
                        // With an admin override the local file is treated as absent, forcing a
                        // download.
                        String s = (LPCommon.instance.adminoverride() ? null : LPCommon.instance
                                .readlocalfile(LPCommon.instance.username));
                        try {
                            int serverversion = accts_version;
                            // Characters 4 to 8 of the cached blob unserialize to a length n, and
                            // the next n characters hold its version; for example, n = 3 reads the
                            // version from s.substring(8, 11). A short or malformed blob throws
                            // and falls through to a download.
                            int localversion = (s != null ? Integer.parseInt(s
                                    .substring(
                                            8,
                                            LPCommon.instance
                                                    .unserialize_num(s.substring(
                                                            4, 8)) + 8)) : 0);
                            if (s != null && localversion == serverversion) { // can use local version
                                // Matching versions load the cached data without a request.
                                new AcctsHandler().Success(s, true, true);
                                return;
                            }
                        } catch (StringIndexOutOfBoundsException ex) {
                        } catch (NumberFormatException ex) {
                        }
                    }
                    // either local version doesn't exist or we have to
                    // re-download it
                    LPCommon.instance.makerequest(LPCommon.instance.getacctsurl(), null, acctshandler);
                } else if ((localName.equalsIgnoreCase("error") || qName
                        .equalsIgnoreCase("error"))) {
                    // The error may name another server; it is used only when it equals one of two
                    // fixed domains or ends with one of them after a dot.
                    final String server = attrs.getValue("server");
                    // Also set on error so Success does not add a generic Failure; the branches
                    // below decide the outcome.
                    success = true;
                    if (server != null && server.length() > 0
                            && (server.equals("dranenix.com") || server.endsWith(".dranenix.com")
                            || server.equals("lastpass.eu") || server.endsWith(".lastpass.eu"))) {
                        LPCommon.instance.URLPrefix2Override = String.format("https://%1$s/",
                                server);
                        // Logs in again only when the prefix actually changes; otherwise the
                        // override is cleared, so a server naming itself does not cause a repeat
                        // login.
                        if (!LPCommon.instance.URLPrefix2.equals(LPCommon.instance.URLPrefix2Override)) {
                            LPCommon.instance.URLPrefix2 = LPCommon.instance.URLPrefix2Override;
                            LPCommon.instance.setpref("server", server);
                            LPCommon.instance
                                    .login(username, password, datalocationchoice);
                            return;
                        } else {
                            LPCommon.instance.URLPrefix2Override = null;
                        }
                    }

                    boolean tryagain = false;
                    String cause = attrs.getValue("cause");
                    if (cause != null) {
                        // An indexOf of 0 means the cause starts with the prefix, so every cause
                        // in that family is reported to login_status.
                        if (cause.indexOf("googleauth") == 0)
                            LPCommon.instance.login_status(false, cause);
                        if (cause.equals("googleauthfailed")) {
                            // The counter is raised before the comparison: going from 3 to 4 still
                            // re-prompts, but going from 4 to 5 keeps googleauthfailed and falls
                            // through to the error message.
                            LPCommon.instance.googleauth_fail_count++;
                            cause = (LPCommon.instance.googleauth_fail_count < 5 ? "googleauthrequired"
                                    : cause);
                        }
                        // A started reprompt ends this reply's handling; a false return lets the
                        // checks continue.
                        if ((cause.equals("outofbandrequired") && LPCommon.instance
                                .multifactor_reprompt("outofband",
                                        multifactor_postdata, check, attrs))
                                || (cause.equals("googleauthrequired") && LPCommon.instance
                                .multifactor_reprompt("googleauth",
                                        multifactor_postdata, check))) {
                            return;
                        }
                        // Same five-attempt limit; tryagain is set only after a wrong answer, so
                        // the server's message is shown alongside the new prompt.
                        if (cause.equals("securityquestionfailed")) {
                            LPCommon.instance.securityquestion_fail_count++;
                            cause = (LPCommon.instance.securityquestion_fail_count < 5 ? "securityquestionrequired"
                                    : cause);
                            tryagain = (LPCommon.instance.securityquestion_fail_count < 5);
                        }
                        if (cause.equals("securityquestionrequired")) {
                            // A redirect URL replaces the in-app prompt: the status is hidden and
                            // the URL opened.
                            if (attrs.getValue("redirecturl") != null) {
                                LPCommon.instance.hidestatus();
                                LPCommon.instance.launchurl(attrs
                                        .getValue("redirecturl"));
                                return;
                            }
                            // The session id from the error reply is stored in memory and
                            // preferences before reprompting.
                            LPCommon.instance.wxsessid = attrs.getValue("sessionid") != null ? attrs
                                    .getValue("sessionid") : "";
                            LPCommon.instance.setpref("wxsessid",
                                    LPCommon.instance.wxsessid);

                            if (LPCommon.instance.multifactor_reprompt(
                                    "securityquestion", multifactor_postdata,
                                    check, attrs)) {
                                if (tryagain) {
                                    LPCommon.instance.alert(attrs
                                            .getValue("message"));
                                }
                                return;
                            }
                        }

                        // Any of these handlers that reports handling ends processing; otherwise
                        // the generic error path runs.
                        if ((cause.equals("yubikeyrestricted") && LPCommon.instance
                                .multifactor_reprompt("yubikey",
                                        multifactor_postdata, check))
                                || (cause.equals("gridresponserequired") && LPCommon.instance
                                .multifactor_reprompt("grid",
                                        multifactor_postdata, check, attrs))
                                || (cause.equals("trialexpired") && LPCommon.instance
                                .handle_trial_expired()))
                            return;
                    }

                    // pbkdf2fallback triggers one retry with g_oldpbkdf2 set; the flag blocks a
                    // second fallback retry, and every other error clears it for the next attempt.
                    if (attrs.getValue("pbkdf2fallback") != null
                            && !LPCommon.instance.g_oldpbkdf2) {
                        LPCommon.instance.g_oldpbkdf2 = true;
                        LPCommon.instance.login(username, password, datalocationchoice);
                    } else {
                        LPCommon.instance.g_oldpbkdf2 = false;
                        final String message = attrs.getValue("message");

                        // update iterations if present
                        String iterations = attrs.getValue("iterations");
                        // A reported iteration count updates the stored key iterations and repeats
                        // the login through r.
                        if (iterations != null && iterations.length() > 0) {
                            final int nIterations = Integer
                                    .parseInt(iterations);
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    LPCommon.instance
                                            .set_key_iterations(nIterations);
                                    LPCommon.instance.login(username, password,
                                            datalocationchoice);
                                }
                            };

                            if (LPCommon.instance.local_login
                                    && nIterations < LPCommon.instance
                                    .get_key_iterations()) {
                                // local login with fewer iterations than the
                                // stored key uses; ask before continuing
                                LPCommon.instance.hidestatus();
                                // Confirming runs r with the lower count; declining forces a
                                // logout.
                                LPCommon.instance
                                        .confirm(LPCommon.instance.gs("decreasediterations"),
                                                r, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LPCommon.instance
                                                                .force_logout();
                                                    }
                                                });
                            } else
                                r.run();
                        } else if (message != null && message.length() > 0) {
                            // A server message is UTF-8 decoded and shown after a forced logout;
                            // without one the localized loginfailed text is used.
                            LPCommon.instance.force_logout();
                            Failure(LPCommon.instance.utf8_decode(message));
                        } else {
                            LPCommon.instance.force_logout();
                            Failure(LPCommon.instance.gs("loginfailed"));
                        }
                    }
                }
            }
        };

        // Failure() runs when parsing fails or no ok or error element was seen, except during a
        // local login, where already loaded cached data stays in use.
        if ((!LPCommon.instance.parsexml(xml, xmlh) || !success)
                && !LPCommon.instance.local_login)
            Failure();
    }

    @Override
    public void Failure() {
        // An empty message marks an unexplained failure, the only kind eligible for the offline
        // fallback.
        Failure("");
    }

    public void Failure(final String msg) {
        if (check) {
            LPCommon.instance.fingerprint_password = null;
            // nothing to do; failed
        } else {
            // Runs before any fallback or alert, whichever path follows.
            makerequesterror();
            // Only an empty message with a cached account file leads to offline login; a
            // server-supplied message always goes to the alert path.
            if (msg.equals("")
                    && LPCommon.instance.localfileexists(LPCommon.instance.username)) {
                // Reads the file on a new thread, then repeats the logged-in steps of the ok path
                // without a session id, admin rights or token.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String s = LPCommon.instance
                                .readlocalfile(LPCommon.instance.username);
                        if (s != null) {
                            LPCommon.instance.wxsessid = "";
                            LPCommon.instance.isadmin = false;
                            LPCommon.instance.loggedin = true;
                            LPCommon.instance.login_state_changed();
                            LPCommon.instance
                                    .curriid = (LPCommon.instance.LPISLOC ? ""
                                    : LPCommon.instance
                                    .getpref("curriid", true));
                            LPCommon.instance.currlpi = null;
                            LPCommon.instance.setToken(null);
                            LPCommon.instance.fingerprint_ask();

                            LPCommon.instance.login_status(true, "success");
                            LPCommon.instance
                                    .showstatus(LPCommon.instance.gs("retrievingsites"));

                            // Loads the cached data the same way as the version-match case in
                            // Success.
                            new AcctsHandler().Success(s, true, true);
                        } else {
                            // If the read returns null despite the existence check, the login is
                            // reported as failed.
                            LPCommon.instance.fingerprint_password = null;
                            LPCommon.instance.hidestatus();
                            LPCommon.instance.alert(LPCommon.instance
                                    .gs("loginfailed"));

                            LPCommon.instance.login_status(false,
                                    LPCommon.instance.gs("loginfailed"));
                        }
                    }
                }).start();
            } else {
                LPCommon.instance.fingerprint_password = null;
                LPCommon.instance.hidestatus();

                // The alert is skipped under this flag, but login_status still receives the same
                // text.
                if (!LPCommon.instance.IS_MCAFEE) {
                    LPCommon.instance.alert(msg.equals("") ? LPCommon.instance.gs("requestfailed")
                            : msg);
                }

                LPCommon.instance.login_status(
                        false,
                        (msg.equals("") ? LPCommon.instance.gs("requestfailed")
                                : msg));
            }
        }
    }
};
