/*
 * Removes a form fill profile locally by ffid, then checks the server's answer. Unlike the account
 * deletions, no per-item callback is made: only accts_version changes, the local file is rewritten
 * on a background thread and the tree is redrawn. The reply is accepted when a result element has
 * msg="ffdeleted".
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class DeleteProfileHandler extends RequestHandler {
    
    boolean success = false;
    
    public DeleteProfileHandler(String ffid) {
        int i, len;
        len = LPCommon.instance.LPFormFills.size();
        for (i = 0; i < len; i++) {
            if (((LPFormFill)LPCommon.instance.LPFormFills.elementAt(i)).ffid.equals(ffid)) {
                LPCommon.instance.accts_version++;
                LPCommon.instance.LPFormFills.removeElementAt(i);
                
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
                    // The success marker here is the msg attribute, not action as in the other
                    // delete handlers, so a result carrying only action="delete" is rejected.
                    String action = a.getValue("msg");
                    if (action != null && action.equals("ffdeleted")) {
                        success = true;
                    }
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
