/*
 * Judges the reply to a retried request and records the outcome against the retry id taken from
 * m_url. A reply that parses and has no error element with notloggedin="1" is marked done as
 * succeeded. Any other reply, and any direct call to Failure, marks it done as failed.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GenericRetryHandler extends RequestHandler {
    
    boolean success = false;
    
    public void Success(String ret) {   
        
        DefaultHandler handler = new DefaultHandler() {
            public void startElement(String uri, String ln, String qn, Attributes a) {
                if (ln.equalsIgnoreCase("error") || qn.equalsIgnoreCase("error")) {
                    String str = a.getValue("notloggedin");
                    if (str != null && str.equals("1")) {
                        LPCommon.instance.log("retry request failed due to not logged in");
                        success = false;
                    }
                }
            }
        };
        
        // Set before parsing because the parser callback can only clear it.
        success = true;
        if (!LPCommon.instance.parsexml(ret, handler)) {
            LPCommon.instance.log("retry request failed due to invalid XML");
            Failure();
        } else if (!success) {
            Failure();
        } else {
            LPCommon.instance.log("retry request succeeded");
            RequestHandler.MarkRetryRequestDone(RequestHandler.GetRetryRID(m_url), true);
        }
    }
    
    public void Failure() {
        makerequesterror();
        LPCommon.instance.log("retry request failed");
        RequestHandler.MarkRetryRequestDone(RequestHandler.GetRetryRID(m_url), false);
    }
}
