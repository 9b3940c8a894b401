/*
 * Builds and installs bookmarklets from the server's reply: an ok element supplies a hash and an
 * encrypted random value, which are filled into a script template together with URLPrefix2. Any
 * missing attribute, wrong length or failed install leaves success false, so Failure hides the
 * status and alerts the user.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final public class BookmarkletsHandler extends RequestHandler {

  public BookmarkletsHandler() {
  }

  boolean success = false;

  @Override
  public void Success(String s) {
 
    DefaultHandler dh = new DefaultHandler(){
      public void startElement(String uri, String localName, String qName, Attributes attributes) 
      {
        if (localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok")) {
          String hash = attributes.getValue("hash");
          String encrand = attributes.getValue("rand_std_encrypted");
	  // A missing attribute ends the callback quietly; Failure follows once parsing finishes.
	  if (hash == null || encrand == null) return;
          String decrand = LPCommon.instance.bin2hex(
                  LPCommon.instance.utf8_decode(
                  LPCommon.instance.lpdec(encrand, false)));
          // Only a decrypted value that is exactly 64 characters long after bin2hex is used.
          if (decrand.length() == 64) {
            String bookmarkletTemplate = "javascript:_LASTPASS_RAND='RANDNUMREPLACE';_LP_=document.createElement('script');_LP_.charset='UTF-8';_LP_.src='_BASEURLREPLACE_bml.php?r='+Math.random()+'&a=1&h=HASHREPLACE&u='+escape(document.location.href);document.body.appendChild(_LP_);";
            String bookmarklet = bookmarkletTemplate.replace("_BASEURLREPLACE_", LPCommon.instance.URLPrefix2).replace("RANDNUMREPLACE", decrand).replace("HASHREPLACE", hash);
            // The three variants differ only in the query: the base keeps a=1, one has a=0, and
            // one has f=1 in place of a=1.
            String bookmarklet_a = bookmarklet.replace("&a=1", "&a=0");
            String bookmarklet_f = bookmarklet.replace("&a=1", "&f=1");

            if (LPCommon.instance.install_bookmarklets(bookmarklet, bookmarklet_a, bookmarklet_f)) {
              success = true;
	      LPCommon.instance.hidestatus();
	    }
          }
        }
      }
    };

    if (LPCommon.instance.parsexml(s, dh) && success) {
    } else {
      Failure();
    }
  }

  @Override
  public void Failure() {
    makerequesterror();
    LPCommon.instance.hidestatus();
    LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
  }
}
