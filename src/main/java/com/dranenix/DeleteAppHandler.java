/*
 * Deletes an app account locally as soon as the handler is built, then checks the server reply.
 * The constructor removes the first LPAppAccount whose appaid matches, bumps accts_version and
 * reports the deletion to LPCommon. It then rewrites the local file and re-adds sites to unified
 * search on a new thread. The tree is redrawn whether or not a match was found. Success accepts
 * only a reply with a result element whose action attribute is delete; anything else ends in a
 * notification.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class DeleteAppHandler extends RequestHandler {
    
    boolean success = false;
    
    public DeleteAppHandler(String appaid) {
        int i, len;
        len = LPCommon.instance.LPAppAccounts.size();
        for (i = 0; i < len; i++) {
            if (((LPAppAccount)LPCommon.instance.LPAppAccounts.elementAt(i)).appaid.equals(appaid)) {
                LPCommon.instance.accts_version++;
                LPCommon.instance.LPAppAccounts.removeElementAt(i);
                LPCommon.instance.handle_appaid_deleted(appaid);
                
                new Thread(new Runnable() { public void run() {
                    LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities, LPCommon.instance.LPAppAccounts);
                    LPCommon.instance.add_sites_to_unified_search();
                }}).start();
                // Stops after the first match: the removal shifts later elements down, and the
                // stale len would otherwise let the loop index past the end.
                break;
            }
        }
        LPCommon.instance.show_tree(true);
    }
    
    public void Success(String ret) {   
        
        DefaultHandler handler = new DefaultHandler() {
            
            public void startElement(String uri, String ln, String qn, Attributes a) {
                if (ln.equalsIgnoreCase("result") || qn.equalsIgnoreCase("result")) {
                    String action = a.getValue("action");
                    if (action != null && action.equals("delete")) {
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
