/*
 * Reacts to elements in a login-check reply. An ok element with non-empty note text adds a login
 * message. An error element logs out, shows the login screen and alerts that the session expired
 * unless marked silent.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class LoginCheckXmlHandler extends DefaultHandler {
	
	final LoginCheckHandler handler;

	LoginCheckXmlHandler(LoginCheckHandler handler) {
		this.handler = handler;
	}

	@Override
	public void startElement(
			String namespaceUri, 
			String localName,
	        String qname,
	        Attributes atts) {

		boolean silent = false;
		
		// Local and qualified names are both compared, ignoring case, so the match works whether
		// or not the parser reports namespaces.
		if (localName.equalsIgnoreCase("ok") || qname.equalsIgnoreCase("ok")) {
    		String note_title = atts.getValue("note_title");
    		String note_text = atts.getValue("note_text");
    		String note_url = atts.getValue("note_url");
    		
			if (note_text != null && note_text.length() > 0) {
				LPCommon.instance.add_login_message(note_title, note_text, note_url);
			}
		} else if (localName.equalsIgnoreCase("error") || qname.equalsIgnoreCase("error")) {
			LPCommon.instance.logout(false);
			LPCommon.instance.show_login_if();

			if (atts != null) {
	    		String silent_value = atts.getValue("silent");
	    		
		        // Only the exact value "1" suppresses the alert.
		        if (silent_value != null && silent_value.equals("1"))
		        	silent = true;
			}
			
			if (silent == false) {
				LPCommon.instance.alert(LPCommon.instance.gs("sessionexpired"));
			}
       }
    }

}
