/*
 * Saves new fields for one app account: the constructor applies them locally at once, and the
 * server's reply is only checked for a result element.
 */
package com.dranenix;

import java.util.Vector;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class AppFieldsHandler extends RequestHandler {
	public Vector m_newfields;

	public AppFieldsHandler(String nativeapp, Vector newfields) {
		m_newfields = newfields;

		// Only the first account whose appaid matches is changed: accts_version is bumped, and the
		// local file and search index are rewritten on a background thread. The tree is redrawn
		// even when nothing matches.
		int l = LPCommon.instance.LPAppAccounts.size();
		for (int i = 0; i < l; i++) {
			LPAppAccount acct = (LPAppAccount)LPCommon.instance.LPAppAccounts.elementAt(i);
			if (acct.appaid.equals(nativeapp)) {
				LPCommon.instance.accts_version++;
				acct.fields = m_newfields;
				new Thread(new Runnable() {
					public void run() {
						LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities, LPCommon.instance.LPAppAccounts);
						LPCommon.instance.add_sites_to_unified_search();
					}
				}).start();
				break;
			}
		}
		LPCommon.instance.show_tree(true);
	}

	boolean success = false;

	@Override
	public void Success(String s) {
		DefaultHandler dh = new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result")) {
					success = true;
				}
			}
		};
		// success is set by the SAX callback during parsexml, so it must be read after that call.
		if (LPCommon.instance.parsexml(s, dh) && success) {
		} else {
			Failure();
		}
	}

	@Override
	public void Failure() {
		makerequesterror();
		LPCommon.instance.notify(LPCommon.instance.gs("requestfailed"));
	}
}
