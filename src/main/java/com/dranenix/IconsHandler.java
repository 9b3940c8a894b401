/*
 * Parses an icons payload and installs it on LPCommon, but only while logged in. The text must
 * start with iconsversion= and a number that ends at the first newline. After that come
 * colon-separated pairs of key and Base64 value, whose decoded values fill a fresh icons_2 table
 * before populate_icons runs. With retry false, a good payload is saved to a per-user local file.
 * With retry true it is not saved, and a bad payload triggers a new geticon.php request.
 */
package com.dranenix;

import java.util.Hashtable;

public final class IconsHandler extends RequestHandler {
    
    public void Success(String ret) {
        Success(ret,false);
    }
    
    public void Success(String ret,boolean retry) {
        if (LPCommon.instance.loggedin) {
            try {
                if (ret.substring(0, 13).equals("iconsversion=")) {
                    int newlineindex = ret.indexOf('\n');
                    LPCommon.instance.iconsversion = Integer.parseInt(ret.substring(13, newlineindex));                
                    LPCommon.instance.icons_2 = new Hashtable();
                    String[] parts = LPCommon.instance.split(ret.substring(newlineindex+1), ":");              
                    int i;
                    // Stopping at parts.length-1 drops a trailing key that has no value; values
                    // that decode to null are skipped.
                    for (i = 0; i < parts.length-1; i += 2) {
                        String ismatch = parts[i];
                        String decoded;
                        decoded = Base64.decode(parts[i+1]);
                        if (decoded != null) {
                            LPCommon.instance.icons_2.put(ismatch, decoded);
                        }
                    }
                    LPCommon.instance.populate_icons();
                    if (!retry) {
                        LPCommon.instance.writelocalfile(LPCommon.instance.username + "_icons", ret);
                    }
                } else {
                    Failure(retry);
                }
            } catch (StringIndexOutOfBoundsException e) {
                Failure(retry);
            }
        }
    }
    
    public void Failure() {
        Failure(false);
    }
    
    public void Failure(boolean retry) {
        makerequesterror();
        if (retry) {
            LPCommon.instance.makerequest(LPCommon.instance.URLPrefix2 + "geticon.php?versionsafari=0", null, new IconsHandler());
        }
    }
}
