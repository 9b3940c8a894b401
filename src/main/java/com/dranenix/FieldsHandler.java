/*
 * Applies edited form fields to an account and keeps its stored username and password in step with
 * them. The constructor pairs each new field with the old field at the same index. Where a value
 * changed from one that equalled the account's username or password, it updates that credential.
 * It also copies the new value into every other new field of the matching type that still held the
 * old value. The edited vector then replaces the account's fields and the local file is rewritten
 * on a background thread. The server reply is accepted if it contains any result element.
 */
package com.dranenix;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class FieldsHandler extends RequestHandler {
    
    boolean success = false;
    
    /**
     * Holds the same Vector the caller passed in, so value changes made below are also seen
     * through the caller's reference.
     */
    public Vector m_newfields;
    
    public FieldsHandler(String aid, Vector newfields) {
        m_newfields = newfields;
        
        int i, j, len;
        len = LPCommon.instance.LPAccounts.size();
        int newfieldslen = m_newfields.size();
        for (i = 0; i < len; i++) {
            LPAccount acct = ((LPAccount)LPCommon.instance.LPAccounts.elementAt(i));
            if (acct.aid.equals(aid)) {                
                LPCommon.instance.accts_version++;
                for (j = 0; j < newfieldslen; j++) {
                    LPField newfield = (LPField)m_newfields.elementAt(j);
                    // Pairing is by position, so both vectors must list fields in the same order.
                    // A pair whose formname, name or type differ is skipped by the credential
                    // sync, though its new value is still kept when the vector replaces the
                    // fields.
                    LPField oldfield = (LPField)acct.fields.elementAt(j);                   
                    if (newfield.formname.equals(oldfield.formname) && newfield.name.equals(oldfield.name) && newfield.type.equals(oldfield.type)) {
                        // if there really was a change in the value
                        if (!newfield.value.equals(oldfield.value)) {
                            // the old value was non-blank, and it matches the current account
                            // then the field that is changing is related to the account form fill
                            boolean changed_a_username = false;
                            boolean changed_a_password = false;
                            // A blank old value is ignored, so an empty field is never taken for
                            // an empty username or password and used to overwrite it.
                            if (!oldfield.value.equals("")) {
                                if (oldfield.value.equals(acct.username)) {
                                    acct.username = newfield.value;
                                    changed_a_username = true;
                                }
                                if (oldfield.value.equals(acct.password)) {
                                    acct.password = newfield.value;
                                    changed_a_password = true;
                                }
                            }                                                       
                            if (changed_a_username || changed_a_password) {
                                // go through each field to survey for all other fields that match old value
                                // if they do, then they must be form fill also
                                int k;
                                String targettype;
                                // When the old value matched both credentials, only text fields
                                // are updated. Example: username bob is changed to alice in the
                                // first text field. A later text field still holding bob is
                                // rewritten to alice, while a password field holding bob is left
                                // alone.
                                if (changed_a_username) {
                                    targettype = "text";
                                } else {
                                    targettype = "password";
                                }
                                for (k = 0; k < newfieldslen; k++) {
                                    LPField newfield2 = (LPField)m_newfields.elementAt(k);
                                    if (newfield2.value.equals(oldfield.value) && newfield2.type.equals(targettype)) {
                                        newfield2.value = newfield.value;
                                    }
                                }                                                            
                            }
                        }
                    } else {
                        LPCommon.instance.log("new and old field formname, name, or type doesn't match, something is horribly wrong, skipping!");
                    }
                }
                acct.fields = m_newfields;
                new Thread(new Runnable() { public void run() {
                    LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities, LPCommon.instance.LPAppAccounts);
                }}).start();
                break;
            }
        }
        LPCommon.instance.show_tree(true);
    }
    
    public void Success(String ret) {   
        
        DefaultHandler handler = new DefaultHandler() {
            
            public void startElement(String uri, String ln, String qn, Attributes a) {
                if (ln.equalsIgnoreCase("result") || qn.equalsIgnoreCase("result")) {
                    success = true;
                }
            }
        };
        
        if (!LPCommon.instance.parsexml(ret, handler) || !success) {
            Failure();
        }
    }
    
    public void Failure() {
        makerequesterror();
        LPCommon.instance.notify(LPCommon.instance.gs("requestfailed"));
    }
}
