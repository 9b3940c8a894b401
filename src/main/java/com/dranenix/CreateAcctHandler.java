/*
 * Handles the server reply to an account creation request. The username and password are kept only
 * for the ok case, where the create-account dialog is dismissed and a login is started with them.
 * An error element becomes an alert chosen from its msg attribute. A reply that fails to parse, or
 * that has neither element, falls back to the generic failure.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CreateAcctHandler extends RequestHandler {
    String username, password;
    boolean success = false;
    
    public CreateAcctHandler (String in_username, String in_password) {
        username = in_username;
        password = in_password;
    }
    
    public void Success(String ret) {   
        
        DefaultHandler handler = new DefaultHandler() {
            
            public void startElement(String uri, String ln, String qn, Attributes a) {
                if (ln.equalsIgnoreCase("ok") || qn.equalsIgnoreCase("ok")) {
                    success = true;
                    LPCommon.instance.dismiss_create_account_dialog();
                    LPCommon.instance.login(username, password, 0);
                } else if (ln.equalsIgnoreCase("error") || qn.equalsIgnoreCase("error")) {
                    // Set to true even though this is an error, so the check after parsing does
                    // not call Failure a second time with the generic message.
                    success = true;
                    String str = a.getValue("msg");
                    if (str != null) {
                        if (str.equals("emailfailed")) {
                            Failure(LPCommon.instance.gs("invalidemail"));
                        } else if (str.equals("usernametaken")) {
                            Failure(LPCommon.instance.gs("emailalreadyinuse"));
                        } else {
                            Failure();
                        }
                    } else {
                        Failure();
                    }
                }
            }
        };
        
        if (!LPCommon.instance.parsexml(ret, handler) || !success) {
            Failure();
        }
    }
    
    public void Failure() {
        Failure(LPCommon.instance.gs("requestfailed"));
    }
    
    public void Failure(String message) {
        makerequesterror();
        LPCommon.instance.hidestatus();
        // An empty message still hides the status and records the error, but shows no alert.
        if (!message.equals("")) {
            LPCommon.instance.alert(message);
        }
    }
}
