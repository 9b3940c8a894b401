/*
 * Does the same local-first deletion as for app accounts, but on the LPAccounts list keyed by aid.
 * Before any reply arrives, the matching account is removed, accts_version is bumped,
 * handle_aid_deleted is called and the local file is rewritten on a background thread. A reply
 * counts as success only if some result element carries action="delete". Otherwise, or if parsing
 * fails, Failure notifies the user.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class DeleteHandler extends RequestHandler {
    
    boolean success = false;
    
    public DeleteHandler(String aid) {
        int i, len;
        len = LPCommon.instance.LPAccounts.size();
        for (i = 0; i < len; i++) {
            if (((LPAccount)LPCommon.instance.LPAccounts.elementAt(i)).aid.equals(aid)) {
                LPCommon.instance.accts_version++;
                LPCommon.instance.LPAccounts.removeElementAt(i);
                LPCommon.instance.handle_aid_deleted(aid);
                
                // The thread reads the lists from LPCommon when it runs, so it writes whatever
                // they hold at that moment, not a snapshot taken here.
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
