/*
 * Handles the server's reply to a status request. An ok element updates the attachment version,
 * then refreshes the site list when the server's accts_version is newer than the local one, or
 * otherwise checks attachments. An error element flagged notloggedin forces a logout and shows a
 * session-expired alert. Request failures are ignored.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class PollServerHandler extends RequestHandler {
    public PollServerHandler() {
    }

    @Override
    public void Success(String xml) {
        DefaultHandler xmlh = new DefaultHandler() {
            @Override
            public void startElement(String namespaceURI, String localName,
                                     String qName, Attributes attrs) {
                if (localName.equalsIgnoreCase("ok")
                        || qName.equalsIgnoreCase("ok")) {
                    // A missing or non-numeric attribute throws and skips the rest; attachversion
                    // is assigned first, so it is updated even when accts_version is bad.
                    try {
                        LPCommon.instance.attachversion = Integer.parseInt(attrs
                                .getValue("attachversion"));
                        if ((Integer.parseInt(attrs.getValue("accts_version")) > LPCommon.instance.accts_version))
                            LPCommon.instance.refreshsites();
                        else
                            LPCommon.instance.check_attach();
                    } catch (NumberFormatException e) {
                    }
                } else if (localName.equalsIgnoreCase("error")
                        || qName.equalsIgnoreCase("error")) {
                    final String notloggedin = attrs.getValue("notloggedin");
                    if (notloggedin != null && notloggedin.equals("1")) {
                        LPCommon.instance.force_logout();

                        LPCommon.instance.alert(LPCommon.instance.gs("sessionexpired"));
                    }
                }
            }
        };
        LPCommon.instance.parsexml(xml, xmlh);
    }

    @Override
    public void Failure() {
        // nothing
    }
};
