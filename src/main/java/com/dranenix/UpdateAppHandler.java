/*
 * Keeps the shared app-account list in line with an app account that is being saved. The
 * constructor already swaps an existing account, one whose appaid is not "0", into the list in
 * name order before any reply arrives. Success then reads the "result" element: "accountupdated"
 * only marks success, while "accountadded" with an aid stores the new appaid and inserts the
 * account. Any other reply, or XML that fails to parse, is logged and sent to Failure, which
 * queues the request for retry and notifies the user.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class UpdateAppHandler extends RequestHandler {
	public LPAppAccount m_newlpa;
	boolean success = false;

	public UpdateAppHandler(LPAppAccount newlpa) {
		m_newlpa = newlpa;
		// An appaid of "0" means the account has no server id yet, so nothing in the list is
		// replaced until Success inserts it.
		if(!m_newlpa.appaid.equals("0")) {
			/* replace in site list */
			int listsize = LPCommon.instance.LPAppAccounts.size();
			for(int i = 0; i < listsize; ++i) {
				LPAppAccount appacct = (LPAppAccount) LPCommon.instance.LPAppAccounts.elementAt(i);
				if(appacct.appaid.equals(newlpa.appaid)) {
					/* remove old */
					++LPCommon.instance.accts_version;
					LPCommon.instance.LPAppAccounts.removeElementAt(i);

					/* add new */
					listsize = LPCommon.instance.LPAppAccounts.size();
					String newname = m_newlpa.name.toLowerCase();
					int pos;
					for(pos = 0; pos < listsize; ++pos) {
						String oldname = ((LPAppAccount) LPCommon.instance.LPAppAccounts.elementAt(pos)).name.toLowerCase();
						if(newname.compareTo(oldname) < 0) break;
					}
					LPCommon.instance.LPAppAccounts.insertElementAt(m_newlpa, pos);
					// The file rewrite and the search update run off the calling thread; the tree
					// is refreshed right away below.
					new Thread(new Runnable() {
						public void run() {
							LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities, LPCommon.instance.LPAppAccounts);
							// Add to unified search list
							LPCommon.instance.add_sites_to_unified_search();
						}
					}).start();
					// Stops after the first match, because the list was changed while the loop was
					// running.
					break;
				}
			}
		}
		/* update site list now */
		LPCommon.instance.show_tree(true);
    }

	public void Success(String result) {
		DefaultHandler handler = new DefaultHandler() {
			public void startElement (String namespaceURI, String localName, String qName, Attributes atts) {
				if(localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result")) {
					String msg = atts.getValue("msg");
					if(msg != null) {
						// An updated account was already placed in the list by the constructor, so
						// only the flag is needed here.
						if(msg.equals("accountupdated")) {
							success = true;
						}
						else if(msg.equals("accountadded")) {
							String appaid = atts.getValue("aid");
							if(appaid != null) {
								success = true;
								++LPCommon.instance.accts_version;
								m_newlpa.appaid = appaid;
								// add to list
								int listsize = LPCommon.instance.LPAppAccounts.size();
								String newname = m_newlpa.name.toLowerCase();
								int pos;
								for(pos = 0; pos < listsize; ++pos) {
									String oldname = ((LPAppAccount) LPCommon.instance.LPAppAccounts.elementAt(pos)).name.toLowerCase();
									if(newname.compareTo(oldname) < 0) break;
								}
								LPCommon.instance.add_ident_appaid(appaid);
								LPCommon.instance.LPAppAccounts.insertElementAt(m_newlpa, pos);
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
				}
			}
		};

		if(LPCommon.instance.parsexml(result, handler) == false) {
			LPCommon.instance.log("updatehandler failed to parse xml");
			Failure();
		}
		else if(success == false) {
			LPCommon.instance.log("updatehandler failed: response=" + result);
			Failure();
		}
	}

	public void Failure() {
		LPCommon.instance.log("calling makerequesterror");
		makerequesterror();
		LPCommon.instance.notify(LPCommon.instance.gs("requestfailed"));
	}
}
