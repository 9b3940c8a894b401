/*
 * Adds a new form fill profile or updates an existing one in LPCommon.instance.LPFormFills, and
 * handles the server's XML reply. For an existing profile (ffid not "0"), the constructor swaps
 * the stored entry for the new object at once. A new profile is inserted only after Success reads
 * the ffid the server assigned. Success also hands server-issued ids to custom fields still marked
 * "0", and it defers list changes and the background file rewrite to the main thread through
 * run_on_main_thread.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Add or update a profile
public final class UpdateProfileHandler extends RequestHandler {
    
	/**
	 * Unlike UpdateHandler, which copies values into the stored account, this removes the matched
	 * entry and inserts the passed object in its place, so the list holds newlpff afterwards.
	 */
	public UpdateProfileHandler(LPFormFill newlpff) {
        success = false;
        m_newlpff = newlpff;
        if (!m_newlpff.ffid.equals("0")) {
            // we're updating a form fill.
            int cnt = LPCommon.instance.LPFormFills.size();
            for (int i = 0; i < cnt; i++) {
                LPFormFill lpff = (LPFormFill)LPCommon.instance.LPFormFills.elementAt(i);
                if (lpff.ffid.equals(newlpff.ffid)) {
                    // we have a match.
                    LPCommon.instance.accts_version++;
                    LPCommon.instance.LPFormFills.removeElementAt(i);

                    // need to make sure still alphabetized.
                    cnt = LPCommon.instance.LPFormFills.size();
                    String name = m_newlpff.profilename.toLowerCase();
                    int j = 0;
                    for (; j < cnt; j++) {
                        LPFormFill lpff2 = (LPFormFill)LPCommon.instance.LPFormFills.elementAt(j);
                        // Insertion goes before the first profile whose lowercase name sorts after
                        // the new one, which keeps the list in case-insensitive order; a name that
                        // sorts after all others is appended.
                        if (name.compareTo(lpff2.profilename.toLowerCase()) < 0) {
                            break;
                        }
                    }
                    LPCommon.instance.LPFormFills.insertElementAt(newlpff, j);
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
                    // Only the first profile with this ffid is replaced.
                    break;
                }
            }
        }
        LPCommon.instance.show_tree(true);
    }

    public void Success(String responseData) {
        DefaultHandler dh = new DefaultHandler() {
            public void startElement(String uri, String localname, String qname, Attributes attrs) {
                if (localname.equalsIgnoreCase("result") || qname.equalsIgnoreCase("result")) {
                    boolean dorewrite = false;
                    boolean doinsert = false;

                    String msg = attrs.getValue("msg");
                    if (msg != null && (msg.equals("ffadded") || msg.equals("ffupdated"))) {
                        String cfids = attrs.getValue("cfids");
                        if (cfids != null && cfids.length() > 0 && m_newlpff.custom_fields != null) {
                            String a_cfids[] = LPCommon.instance.split(cfids, ",");
                            // Returned ids go in order to fields whose cfid is still "0", and j
                            // advances only on such a field. For example, cfids "11,12" over
                            // fields with cfids "0", "7", "0" give the first field "11" and the
                            // third "12". Extra ids or extra "0" fields are left as they are.
                            for (int i = 0, j = 0; i < m_newlpff.custom_fields.size() && j < a_cfids.length; i++) {
                                LPCustomField field = (LPCustomField)m_newlpff.custom_fields.elementAt(i);
                                if (field.cfid.equals("0")) {
                                    field.cfid = a_cfids[j];
                                    j++;
                                    dorewrite = true;
                                }
                            }
                        }

                        if (msg.equals("ffadded")) {
                            String ffid = attrs.getValue("ffid");
                            // An ffadded reply without an ffid leaves success false, yet any
                            // custom field ids set above still trigger a rewrite while Success
                            // goes on to Failure.
                            if (ffid != null) {
                                success = true;
                                LPCommon.instance.accts_version++;
                                m_newlpff.ffid = ffid;
                                dorewrite = true;
                                doinsert = true;
                            }
                        } else if (msg.equals("ffupdated")) {
                            success = true;
                        }

                        if (doinsert || dorewrite) {
                            // Final copies are needed because the anonymous Runnable can only
                            // capture final locals.
                            final boolean insertelement = doinsert;
                            final boolean rewritefile = dorewrite;
                            // The list insert and tree update run on the main thread instead of
                            // inside the parse callback; the file rewrite is then pushed to a
                            // further background thread.
                            LPCommon.instance.run_on_main_thread(
                                new Runnable() {
                                    public void run() {
                                        if (insertelement) {
                                            int cnt = LPCommon.instance.LPFormFills.size();
                                            String name = m_newlpff.profilename.toLowerCase();
                                            int i = 0;
                                            for (; i < cnt; i++) {
                                                LPFormFill lpff = (LPFormFill)LPCommon.instance.LPFormFills.elementAt(i);
                                                if (name.compareTo(lpff.profilename.toLowerCase()) < 0) {
                                                    break;
                                                }
                                            }
                                            LPCommon.instance.add_ident_ffid(m_newlpff.ffid);
                                            LPCommon.instance.LPFormFills.insertElementAt(m_newlpff, i);
                                            LPCommon.instance.update_tree(true);
                                        }
                                        if (rewritefile) {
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
                                    }
                                }
                            );
                        }
                    }
                }
            }
        };

        // When parsing fails, success is not checked; in either case Failure is called once.
        if (!LPCommon.instance.parsexml(responseData, dh) || !success) {
            Failure();
        }
    }

    /**
     * Unlike UpdateHandler.Failure, this logs nothing before it reports the error.
     */
    public void Failure() {
        makerequesterror();
        LPCommon.instance.notify(LPCommon.instance.gs("requestfailed"));
    }

    public LPFormFill m_newlpff;
    boolean success;
}
