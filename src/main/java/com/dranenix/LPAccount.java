/*
 * Holds one account's data in public fields with no methods of its own. FieldsHandler finds
 * accounts by aid and rewrites their username, password and fields.
 */
package com.dranenix;

import java.util.Vector;

public final 
class LPAccount {
    public String fiid;
    public String aid;
    public String url;
    public String username;
    public String name;
    public String group;
    public String password;
    public boolean fav;
    public String sharedfromaid;
    public boolean pwprotect;
    public boolean genpw;
    public String last_touch;
    public String extra;
    public int node;
    public int favnode;
    public boolean individualshare;
    public boolean needsdecname;
    public String encname;
    public String encgroup;
    public String hexurl;
    public boolean attachpresent;
    public String attachkey;
    public Vector fields; // of LPField
    public String sharedfolderid;
    public String urid;
    public boolean save_all;
    public boolean basic_auth;
    public String custom_js;
    public boolean never_autofill;
    public boolean autologin;
    public String captcha_id;
    public String submit_id;
    /**
     * These six match fields have package access, unlike the rest, so only code in com.dranenix
     * can read or set them.
     */
    int pathlevelmatch;
    boolean portmatch;
    boolean realmmatch;
    boolean servermatch;
    boolean urlmatch;
    boolean serverportmatch;
    public String realm;
    public boolean sn;
    /**
     * Only these three fields have an explicit null initializer; all other fields take the Java
     * defaults of null, false or 0.
     */
    public LPURL parsed_url = null;
    public String tld = null;
    public String unencryptedUsername = null;
}
