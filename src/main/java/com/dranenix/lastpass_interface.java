/*
 * Singleton bridge whose methods are called from page scripts. Its main path, lpformsubmit, parses
 * a submitted form, picks a username and password, and compares them with stored accounts for the
 * site's domain, offering to save the site when none match. The other methods forward clicks,
 * save-all requests, notifications and domain checks to LPCommon or convert values for the script.
 */
package com.dranenix;

import android.webkit.JavascriptInterface;

import java.util.Vector;

/**
 * The page bridge: scripts of a page reach it as "lastpass_interface" (added to the WebView by
 * LastPassMobile.canFill), so its methods carry @JavascriptInterface.
 */
public class lastpass_interface {
	static lastpass_interface instance = null;

    protected lastpass_interface() {}

    public static lastpass_interface get_instance() {
        if(instance == null) {
           instance = new lastpass_interface();
        }
        return instance;
    }
	
	@JavascriptInterface
	public void lptestinterface() {
		// A page calls this to prove the bridge is reachable; it only sets a flag.
		LPCommon.instance.lastpass_interface_works = true;
	}

	@JavascriptInterface
	public void lpformsubmit(String url, String formresults) {
		if (LPCommon.instance.url_is_lastpass(url))
			return;

		// Each line of formresults is one field split on tabs; only lines with exactly four parts
		// are used, the third being the URL-encoded value and the fourth the input type.
		String[] fields = LPCommon.instance.split(formresults, "\n");
		
		String username_value = "";
		String password_value = "";
		
		Vector password_fields = new Vector();
		
		boolean has_password_value = false;
		boolean has_username_value = false;
		
		for (int i=0; i<fields.length; i++) {
			String field = fields[i];
			String[] items = LPCommon.instance.split(field, "\t");
			
	        if (items.length == 4) {
	            String value = LPCommon.instance.urldecode(items[2]);
	            String type = items[3];
	
	            // Non-empty text, email or tel values keep replacing the username until both a
	            // username and a password are found; e.g. text "a", text "b", password "p" gives
	            // "b", while text "a", password "p", text "c" keeps "a".
	            if ((!has_username_value || !has_password_value)) {
	                if (("text".equals(type) || "email".equals(type) || "tel".equals(type)) && value.length() > 0) {
	                    username_value = value;
	                    has_username_value = true;
	                }
	            }
	
	            // Every password field, empty or not, is kept in order; password_value is the
	            // first non-empty one.
	            if (type.equals(("password"))) {
	                password_fields.addElement(value);
	
	                if (!has_password_value && value.length() > 0) {
	                    password_value = value;
	                    has_password_value = true;
	                }
	            }
	        }
		}
		
		if (!has_password_value)
			return;
		
        // Before login, the raw submission is handed to LPCommon and no account matching happens.
        if (!LPCommon.instance.loggedin) {
            LPCommon.instance.handle_lpformsubmit_before_login(url, formresults);
            return;
        }

        // Without a username field, the first of several password fields is offered as the username
        String save_username = username_value;
        // E.g. two password fields and no username give save_username from the first and
        // password_value from the second; save_username only goes to the save prompt, but the new
        // password_value is also what the matching below compares.
        if (!has_username_value && password_fields.size() > 1) {
            save_username = (String)password_fields.elementAt(0);
            password_value = (String)password_fields.elementAt(1);
        }

        boolean found = false;

        String tld = LPCommon.instance.gettld_url(url);

        if (LPCommon.instance.has_never_save(url)) {
        	return;
        }
        
		Vector LPAccounts = LPCommon.instance.get_lpaccounts();
				
		// Candidates are the accounts getMatchingSites returns for the URL's top-level domain.
		Vector accounts = LPCommon.instance.getMatchingSites(LPAccounts, tld, null, true);
        
        for (int nn=0; nn<accounts.size(); nn++) {
            LPAccount account = (LPAccount)accounts.elementAt(nn);
            
            if (LPCommon.instance.check_ident_aid(account.aid) == false)
            	continue;

            // Matches when the decrypted stored password equals the submitted one and either no
            // username was submitted, the usernames agree, or the submitted username starts with
            // "****".
            if ((!has_username_value || username_value.equals(LPCommon.instance.getusernamefromacct(account))) ||
            	(username_value.indexOf("****") == 0)) {
                if (password_value.equals(LPCommon.instance.lpdec(account.password, true, LPCommon.instance.sharekey(account)))) {
                    found = true;
                    break;
                }
            }
            
            // Accounts flagged save_all are also checked through isMatch.
            if (account.save_all == true) {
            	if (LPCommon.instance.isMatch(account, has_username_value, username_value, password_value)) {
                    found = true;
                    break;
            	}
            }
            
            // An empty compared password can only come from the two-password swap above.
            if (username_value.equals(LPCommon.instance.lpdec(account.username, true, LPCommon.instance.sharekey(account))) &&
            	(password_value.equals(""))) {
                found = true;
                break;
            }
        }

        if (found == false) {
            LPCommon.instance.show_save_site_notification(url, formresults, save_username, password_value, null);
        }
	}

	@JavascriptInterface
	public void saveall(String hosts, String formresults) {
		LPCommon.instance.show_save_all(hosts, formresults);
	}

	@JavascriptInterface
	public void iconClicked(String url) {
		LPCommon.instance.iconClicked(url);
	}

	/**
	 * Returns the converted pixel count as a string; input that fails to parse or convert is
	 * returned as given.
	 */
	@JavascriptInterface
	public String dp_to_px(String dp) {
		try {
			int dp_num = Integer.parseInt(dp);
			dp = Integer.toString(LPCommon.instance.dp_to_px(dp_num));
		} catch (Exception e) {
		}
		
		return dp;
	}

	@JavascriptInterface
	public String compare_tlds(String url1, String url2, String canceltxt) {
		// Returns "1" when LPCommon treats the two URLs' domains as matching; otherwise it shows a
		// domain warning with canceltxt and returns "0".
		if (LPCommon.instance.compare_tlds(url1, url2)) {
			return "1";
		} else {
			LPCommon.instance.securitywarning_tld(url1, url2, canceltxt);
			
			return "0";
		}
	}

	@JavascriptInterface
	public void notify(String s) {
		s = LPCommon.instance.gs(s);
		
		// The string gs returns for s is shown only if it is non-null and 1 to 1023 characters
		// long.
		if (s != null && s.length() > 0 && s.length() < 1024) {
			LPCommon.instance.notify(s);
		}
	}
	
}
