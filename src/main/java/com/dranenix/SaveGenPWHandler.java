/*
 * Handles the server reply to saving an account with a generated password. An "ok" element
 * carrying an aid stores the aid on the new account and inserts it into the shared account list in
 * case-insensitive name order. The local file is then rewritten on a background thread and the
 * tree is refreshed. A parse failure, or a reply without that element, goes to Failure, which
 * queues the request for retry and shows a notification instead of the base class alert.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SaveGenPWHandler extends RequestHandler {
	public LPAccount m_newlpa;
	boolean success = false;

	public SaveGenPWHandler(LPAccount newlpa) {
		m_newlpa = newlpa;
		LPCommon.instance.close_dialog();
	}

	public void Success(String result) {
		DefaultHandler handler = new DefaultHandler() {
			public void startElement (String namespaceURI, String localName, String qName, Attributes atts) {
				if(localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok")) {
					String aid = atts.getValue("aid");
					if(aid != null) {
						success = true;
						++LPCommon.instance.accts_version;
						m_newlpa.aid = aid;
						// add to list
						int listsize = LPCommon.instance.LPAccounts.size();
						String newname = m_newlpa.name.toLowerCase();
						int pos;
						// The account goes before the first name that sorts after it: with "alpha"
						// and "delta", the new name "Beta" lands at position 1.
						for(pos = 0; pos < listsize; ++pos) {
							String oldname = ((LPAccount) LPCommon.instance.LPAccounts.elementAt(pos)).name.toLowerCase();
							if(newname.compareTo(oldname) < 0) break;
						}
						LPCommon.instance.add_ident_aid(aid);
						LPCommon.instance.LPAccounts.insertElementAt(m_newlpa, pos);
						new Thread(new Runnable() {
							public void run() {
								LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities, LPCommon.instance.LPAppAccounts);
							}
						}).start();

						/* update site list now */
						LPCommon.instance.update_tree(true);
					}
				}
			}
		};

		if(LPCommon.instance.parsexml(result, handler) == false || success == false) {
			Failure();
		}
	}

	public void Failure() {
		makerequesterror();
		LPCommon.instance.notify(LPCommon.instance.gs("requestfailed"));
	}
}
