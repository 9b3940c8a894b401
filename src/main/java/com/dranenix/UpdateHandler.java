/*
 * Applies an edit to a stored account, or the addition of a new one, to the shared lists in
 * LPCommon.instance, together with its attachment changes, and then handles the server's XML
 * reply. For an existing account the constructor changes the local lists and cache files at once,
 * before any reply. A new account, marked by aid "0", is listed only when Success reads the aid
 * the server assigned. Success parses the reply with a SAX handler that sets the success field,
 * and an unparsable reply or one without an accepted result leads to Failure. Each change to the
 * account list bumps accts_version and is followed by a background rewrite of the local file that
 * holds all four lists.
 */
package com.dranenix;

import java.util.Vector;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class UpdateHandler extends RequestHandler {
	/**
	 * Convenience form for an edit with no attachments to add or delete; both vectors are empty,
	 * so only the account fields change.
	 */
	public UpdateHandler(LPAccount newlpa) {
        this(newlpa, new Vector(), new Vector());
    }
	
    /**
     * Runs before the request is sent. Attachments listed by id in attaches_to_delete lose their
     * cache file and their first matching entry in LPAttaches, even when the account is new. A
     * null new_attaches becomes an empty vector, so later loops and the size check in Success need
     * no null test. attaches_to_delete may stay null and is tested wherever it is used.
     */
    public UpdateHandler(LPAccount newlpa, Vector new_attaches, Vector attaches_to_delete) {
        success = false;
        m_newlpa = newlpa;
        m_new_attaches = (new_attaches == null)?(new Vector()):new_attaches;
        m_attaches_to_delete = attaches_to_delete;
        if (m_attaches_to_delete != null) {
            for (int i = 0; i < m_attaches_to_delete.size(); i++) {
                String aid = (String)m_attaches_to_delete.elementAt(i);
                // Cache files are named from the username and the attachment id: username "u1" and
                // id "5" give "u1_5_attach".
                LPCommon.instance.deletelocalfile(LPCommon.instance.username + "_" + aid + "_attach");
                for (int j = 0; j < LPCommon.instance.LPAttaches.size(); j++) {
                    if (((LPAttach)LPCommon.instance.LPAttaches.elementAt(j)).id.equals(aid)) {
                        LPCommon.instance.LPAttaches.removeElementAt(j);
                        // Only the first entry with that id is removed; the break also stops j
                        // from skipping the element that shifts into slot j.
                        break;
                    }
                }
            }
        }
        // An aid of "0" marks an account the server has not stored yet; such an account and its
        // attachments are handled in Success once a real aid arrives.
        if (!m_newlpa.aid.equals("0")) {
            // we're updating an existing account, not adding a new one.
            for (int i = 0; i < m_new_attaches.size(); i++) {
                LPAttach attach = (LPAttach)m_new_attaches.elementAt(i);
                // data names a source file, which is copied into the cache under the attachment's
                // own id and then cleared. An attachment with empty data is listed without a cache
                // file.
                if (attach.data != null && attach.data.length() > 0) {
                    LPCommon.instance.copylocalfile(attach.data, LPCommon.instance.username + "_" + attach.id + "_attach");
                    attach.data = null;
                }
                LPCommon.instance.LPAttaches.addElement(attach);
            }

            int cnt = LPCommon.instance.LPAccounts.size();
            for (int i = 0; i < cnt; i++) {
                LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);
                // Matching is by aid only, and the LPAccount object already in the list is updated
                // in place rather than replaced.
                if (lpa.aid.equals(newlpa.aid)) {
                    // we have a match.
                    LPCommon.instance.accts_version++;
                    lpa.aid = m_newlpa.aid;
                    lpa.name = m_newlpa.name;
                    lpa.encname = m_newlpa.encname;
                    lpa.group = m_newlpa.group;
                    lpa.encgroup = m_newlpa.encgroup;
                    lpa.url = m_newlpa.url;
                    // Cached values derived from url and username are cleared because they would
                    // still describe the old values.
                    lpa.parsed_url = null;
                    lpa.hexurl = m_newlpa.hexurl;
                    lpa.tld = null;
                    String oldusername = lpa.username;
                    lpa.username = m_newlpa.username;
                    lpa.unencryptedUsername = null;
                    boolean usernamechanged = false;
                    // A change counts only when the old value was non-empty and differs, so
                    // filling in a blank username never rewrites field values.
                    if (oldusername != null && !oldusername.equals("") && !oldusername.equals(lpa.username)) {
                        usernamechanged = true;
                    }
                    String oldpassword = lpa.password;
                    lpa.password = m_newlpa.password;
                    boolean passwordchanged = false;
                    if (oldpassword != null && !oldpassword.equals("") && !oldpassword.equals(lpa.password)) {
                        passwordchanged = true;
                    }
                    lpa.extra = m_newlpa.extra;
                    lpa.sharedfromaid = m_newlpa.sharedfromaid;
                    lpa.attachkey = m_newlpa.attachkey;
                    lpa.attachpresent = m_newlpa.attachpresent;
                    lpa.fav = m_newlpa.fav;
                    lpa.sn = m_newlpa.sn;
                    lpa.favnode = m_newlpa.favnode;
                    lpa.node = m_newlpa.node;
                    lpa.pwprotect = m_newlpa.pwprotect;
                    lpa.save_all = m_newlpa.save_all;
                    lpa.genpw = m_newlpa.genpw;
                    // Saved form fields that hold the old credential text are switched to the new
                    // one. If the username goes from "a@x" to "b@x", each field whose value is
                    // exactly "a@x" becomes "b@x", and every other field keeps its value.
                    if (usernamechanged || passwordchanged) {
                        int fcnt = lpa.fields.size();
                        for (int j = 0; j < fcnt; j++) {
                            LPField field = (LPField)lpa.fields.elementAt(j);
                            if (usernamechanged && field.value.equals(oldusername)) {
                                field.value = lpa.username;
                            }
                            if (passwordchanged && field.value.equals(oldpassword)) {
                                field.value = lpa.password;
                            }
                        }
                    }

                    // need to make sure still alphabetized.
                    LPCommon.instance.LPAccounts.removeElementAt(i);
                    // The account is taken out and put back at its sorted place because a renamed
                    // account may belong elsewhere; cnt is read again since the list is now one
                    // shorter.
                    cnt = LPCommon.instance.LPAccounts.size();
                    String name = m_newlpa.name.toLowerCase();
                    int insertpos = 0;
                    // Insertion goes before the first entry whose lowercase name sorts after the
                    // new name, so equal names land after existing ones. With "alpha" and "gamma"
                    // left, "Beta" gets insertpos 1, and a name past all others goes to the end.
                    for (; insertpos < cnt; insertpos++) {
                        LPAccount lpa2 = (LPAccount)LPCommon.instance.LPAccounts.elementAt(insertpos);
                        if (name.compareTo(lpa2.name.toLowerCase()) < 0) {
                            break;
                        }
                    }
                    // The list keeps the existing lpa object, now updated.
                    LPCommon.instance.LPAccounts.insertElementAt(lpa, insertpos);
                    // The file rewrite runs on its own thread so the caller does not wait on disk
                    // work; it reads the shared lists when it runs.
                    new Thread(
                        new Runnable() {
                            public void run() {
                                LPCommon.instance.rewritelocalfile(
                                    LPCommon.instance.username,
                                    LPCommon.instance.LPAccounts,
                                    LPCommon.instance.LPFormFills,
                                    LPCommon.instance.LPIdentities,
                                    LPCommon.instance.LPAppAccounts
                                );
                            }
                        }
                    ).start();
                    // Stops after the first match, since cnt no longer matches the list after the
                    // remove and reinsert.
                    break;
                }
            }
        }
        // The tree is redrawn in every case, including for a new account that is not listed yet.
        LPCommon.instance.show_tree(true);
    }

    /**
     * Called with the server's reply body. The SAX handler reacts only to a result element, whose
     * msg attribute picks the outcome. success starts false in the constructor and is set only by
     * accountupdated, or by accountadded with an aid.
     */
    public void Success(String responseData) {
        DefaultHandler dh = new DefaultHandler() {
            public void startElement(String uri, String localname, String qname, Attributes attrs) {
                // Both names are checked because a parser that is not namespace aware may report
                // an empty localname and give the element name only in qname.
                if (localname.equalsIgnoreCase("result") || qname.equalsIgnoreCase("result")) {

                    String attacherror = attrs.getValue("attacherror");
                    if (attacherror != null && attacherror.length() > 0) {
                        // An attachment error is shown to the user whatever msg says.
                        LPCommon.instance.alert(attacherror);
                    }
                    String msg = attrs.getValue("msg");
                    if (msg != null) {
                        if (msg.equals("accountupdated")) {
                            success = true;
                            if (attacherror != null && attacherror.length() > 0) { //if server reported success but there was an attacherror, delete local copy of attach file
                                for (int i = 0; i < m_new_attaches.size(); i++) {
                                    LPAttach attach = (LPAttach)m_new_attaches.elementAt(i);
                                    for (int j = 0; j < LPCommon.instance.LPAttaches.size(); j++) {
                                        if (((LPAttach)LPCommon.instance.LPAttaches.elementAt(j)).id.equals(attach.id)) {
                                            LPCommon.instance.LPAttaches.removeElementAt(j);
                                            break;
                                        }
                                    }
                                    LPCommon.instance.deletelocalfile(LPCommon.instance.username + "_" + attach.id + "_attach");
                                }
                                new Thread(
                                    new Runnable() {
                                        public void run() {
                                            LPCommon.instance.rewritelocalfile(
                                                LPCommon.instance.username,
                                                LPCommon.instance.LPAccounts,
                                                LPCommon.instance.LPFormFills,
                                                LPCommon.instance.LPIdentities,
                                                LPCommon.instance.LPAppAccounts
                                            );
                                        }
                                    }
                                ).start();
                            }
                        } else if (msg.equals("accountadded")) {
                            // Without an aid the addition is not counted as a success and nothing
                            // is stored locally, so Success ends in Failure.
                            String aid = attrs.getValue("aid");
                            if (aid != null) {
                                success = true;
                                LPCommon.instance.accts_version++;
                                if (attacherror == null || attacherror.length() == 0) { //only add to local cache if server added attach as well
                                    for (int i = 0; i < m_new_attaches.size(); i++) {
                                        LPAttach attach = (LPAttach)m_new_attaches.elementAt(i);
                                        attach.parent = aid;
                                        // Ids of new attachments are prefixed with the new
                                        // account's aid: aid "42" and id "1" give "42-1", and the
                                        // cache file is named after this prefixed id.
                                        attach.id = aid + "-" + attach.id;
                                        if (attach.data != null && attach.data.length() > 0) {
                                            LPCommon.instance.copylocalfile(attach.data, LPCommon.instance.username + "_" + attach.id + "_attach");
                                            // After the copy into the cache, the source file named
                                            // by data is removed as well, which the update path in
                                            // the constructor does not do.
                                            LPCommon.instance.deletelocalfile(attach.data, true);
                                            attach.data = null;
                                        }
                                        LPCommon.instance.LPAttaches.addElement(attach);
                                    }
                                }
                                // The aid is stored before insertion so that later updates can
                                // find the listed account by aid.
                                m_newlpa.aid = aid;
                                int cnt = LPCommon.instance.LPAccounts.size();
                                String name = m_newlpa.name.toLowerCase();
                                int i = 0;
                                for (; i < cnt; i++) {
                                    LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);
                                    if (name.compareTo(lpa.name.toLowerCase()) < 0) {
                                        break;
                                    }
                                }
                                LPCommon.instance.add_ident_aid(aid);
                                LPCommon.instance.LPAccounts.insertElementAt(m_newlpa, i);
                                new Thread(
                                    new Runnable() {
                                        public void run() {
                                            LPCommon.instance.rewritelocalfile(
                                                LPCommon.instance.username,
                                                LPCommon.instance.LPAccounts,
                                                LPCommon.instance.LPFormFills,
                                                LPCommon.instance.LPIdentities,
                                                LPCommon.instance.LPAppAccounts
                                            );
                                        }
                                    }
                                ).start();
                                LPCommon.instance.update_tree(true);
                            }
                        }
                        // Runs for any non-null msg, not only the two handled above, whenever the
                        // request carried attachments to add or delete.
                        if (m_new_attaches.size() > 0 || (m_attaches_to_delete != null && m_attaches_to_delete.size() > 0)) {
                            LPCommon.instance.check_attach(true);
                        }
                    }
                }
            }
        };

        // success is read only after parsing ends, so an unparsable reply and a reply without an
        // accepted result both end in Failure.
        if (!LPCommon.instance.parsexml(responseData, dh)) {
            LPCommon.instance.log("updatehandler failed to parse xml");
            Failure();
        } else if (!success) {
            LPCommon.instance.log("updatehandler failed: response=" + responseData);
            Failure();
        }
    }

    /**
     * Also reached from Success. makerequesterror comes from RequestHandler, and the notice uses
     * the localized "requestfailed" string.
     */
    public void Failure() {
        LPCommon.instance.log("calling makerequesterror");
        makerequesterror();
        LPCommon.instance.notify(LPCommon.instance.gs("requestfailed"));
    }

    public LPAccount m_newlpa;
    public Vector m_new_attaches;
    public Vector m_attaches_to_delete;
    /**
     * Set only inside the parse callback and read after parsexml returns.
     */
    boolean success;
}
