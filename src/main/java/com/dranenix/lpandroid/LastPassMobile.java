/*
 * Exposes the shared LP singleton as an embedding API. The constructor runs LP.setup_instance and
 * then stores the caller's context and callback on LP.instance, and every other method reads or
 * forwards to that same instance, so an object must be constructed before any other call. Login,
 * logout, site refresh and password checks delegate directly. The two decrypt overloads build
 * plaintext copies of an account or a form fill. canFill picks the accounts that match a page, and
 * fillLogin and fillForms decrypt a copy and run the generated fill script in a WebView.
 */
package com.dranenix.lpandroid;

import android.content.Context;
import android.webkit.WebView;

import com.dranenix.AcctsHandler;
import com.dranenix.LPAccount;
import com.dranenix.LPCustomField;
import com.dranenix.LPField;
import com.dranenix.LPFormFill;
import com.dranenix.lastpass_interface;

import java.util.Vector;

/**
 * @note	Api wrapper around the shared LP instance.
 */
public class LastPassMobile {
	
	public LastPassMobile(Context api_context, LastPassCallback api_callback) {
		// The instance is set up first because every following line writes fields on LP.instance.
		LP.setup_instance();
		
		// The version, the api flag, the context and the callback are kept on the shared instance,
		// not on this object.
		LP.instance.version = "2.5.3";
		LP.instance.is_api = true;
		LP.instance.api_context = api_context;
		LP.instance.api_callback = api_callback;
		// Reads the stored redirect from the prefs, so it runs once the context is set.
		LP.instance.fix_urlprefix2();
	}
	
	/**
	 * A server redirect stored by an earlier login (URLPrefix2Override) stays in force.
	 */
	public void set_urlprefix2(String URLPrefix2) {
		// When an override is present, the call changes nothing and gives no sign of it.
		if (LP.instance.URLPrefix2Override == null)
			LP.instance.URLPrefix2 = URLPrefix2;
	}

	public void login(String username, String password) {
		// The shorter overloads fill in an empty one-time value, no trust and an empty multifactor
		// value. All of them end in LP.instance.login with 0 as the third argument.
		login(username, password, "", false);
	}
	
	public void login(String username, String password, String otpvalue, boolean otptrust) {
		login(username, password, otpvalue, otptrust, "");
	}
	
	public void login(String username, String password, String otpvalue, boolean otptrust, String multifactorpw) {
    	LP.instance.login(username, password, 0, otpvalue, otptrust, multifactorpw);
	}
	
	public void refreshSites() {
		LP.instance.lpdeccache.clear();  // Flush the cache
		// The cache is cleared before the request is sent. The request appends recache=1 to the
		// accounts url, and its reply goes to an AcctsHandler built with true.
		LP.instance.makerequest(LP.instance.getacctsurl() + "&recache=1", null, new AcctsHandler(true));
	}
	
	public void logout() {
		LP.instance.logout(true);
	}
	
	public boolean verify_password(String pwinput) {
    	// The input is checked against the stored local key for the username currently held on the
    	// shared instance.
    	return LP.instance.compare_local_key(LP.instance.username, pwinput);
	}

	/**
	 * Builds a new account and leaves the input as it is. Only username, password, extra, realm
	 * and some field values are decrypted (with the share key for shared accounts); name, group
	 * and url are copied as held. Null input gives null.
	 */
	public LPAccount decrypt(LPAccount a) {
		if (a == null)
			return null;
		
		// Any LPAccount field not copied below keeps its default in the new account.
		LPAccount decaccount = new LPAccount();
		decaccount.aid = a.aid;
		decaccount.name = a.name;
		decaccount.encname = a.encname;
		decaccount.needsdecname = a.needsdecname;
		decaccount.group = a.group;
		decaccount.encgroup = a.encgroup;
		decaccount.url = a.url;
		decaccount.parsed_url = a.parsed_url;
		decaccount.hexurl = a.hexurl;
		// Each secret field goes through lpdec with true and the key from sharekey(a), and the
		// result is then utf8-decoded. The key is looked up again for every field.
		decaccount.username = LP.instance.utf8_decode(LP.instance.lpdec(a.username, true, LP.instance.sharekey(a)));
		decaccount.password = LP.instance.utf8_decode(LP.instance.lpdec(a.password, true, LP.instance.sharekey(a)));
		decaccount.extra = LP.instance.utf8_decode(LP.instance.lpdec(a.extra, true, LP.instance.sharekey(a)));
		decaccount.sharedfromaid = a.sharedfromaid;
		decaccount.fav = a.fav;
		decaccount.sn = a.sn;
		decaccount.favnode = a.favnode;
		decaccount.node = a.node;
		decaccount.pwprotect = a.pwprotect;
		decaccount.save_all = a.save_all;
		decaccount.genpw = a.genpw;
		decaccount.last_touch = a.last_touch;
		decaccount.autologin = a.autologin;
		decaccount.never_autofill = a.never_autofill;
		decaccount.realm = LP.instance.utf8_decode(LP.instance.lpdec(a.realm, true, LP.instance.sharekey(a)));
		decaccount.fiid = a.fiid;
		decaccount.custom_js = a.custom_js;
		decaccount.tld = a.tld;
		decaccount.unencryptedUsername = a.unencryptedUsername;
		decaccount.submit_id = a.submit_id;
		decaccount.captcha_id = a.captcha_id;
		decaccount.urid = a.urid;
		decaccount.basic_auth = a.basic_auth;
		decaccount.sharedfolderid = a.sharedfolderid;
		decaccount.individualshare = a.individualshare;
		// The copy always gets a new field vector, which is empty when a.fields is null. Null
		// entries are dropped, so positions can shift: fields [A, null, B] become [A', B'].
		decaccount.fields = new Vector<LPField>();
		if (a.fields != null) {
			for (int i = 0; i < a.fields.size(); i++) {
				LPField f_ = (LPField)a.fields.elementAt(i);
				if (f_ != null) {
					LPField f = new LPField();
					f.name = f_.name;
					f.type = f_.type;
					f.value = f_.value;
					// Only these six input types have their value decrypted. A field of any other
					// type, such as "checkbox", keeps its value as held.
					if (f.type.equals("text") || f.type.equals("email") || f.type.equals("tel") || f.type.equals("password") || f.type.equals("textarea") || f.type.equals("hidden"))
						f.value = LP.instance.utf8_decode(LP.instance.lpdec(f.value, true, LP.instance.sharekey(a)));
					f.checked = f_.checked;
					f.otherfield = f_.otherfield;
					f.formname = f_.formname;
					decaccount.fields.addElement(f);
				}
			}
		}
		return decaccount;
	}
	
	public LPFormFill decrypt(LPFormFill ff) {
		// A null form fill gives null. Otherwise a new object is built, in which every profile
		// data field is decrypted with the key from sharekey(ff) and then utf8-decoded.
		if (ff == null) { return null; }
		LPFormFill decff = new LPFormFill();
		// The group, the ids, the profile type and the profile names are copied as held, not
		// decrypted.
		decff.group = ff.group;
		decff.sharedfolderid = ff.sharedfolderid;
		decff.ffid = ff.ffid;
		decff.profiletype = ff.profiletype;
		decff.encprofilename = ff.encprofilename;
		decff.profilename = ff.profilename;
		decff.profilelanguage = LP.instance.utf8_decode(LP.instance.lpdec(ff.profilelanguage, true, LP.instance.sharekey(ff)));
		decff.firstname = LP.instance.utf8_decode(LP.instance.lpdec(ff.firstname, true, LP.instance.sharekey(ff)));
		decff.middlename = LP.instance.utf8_decode(LP.instance.lpdec(ff.middlename, true, LP.instance.sharekey(ff)));
		decff.lastname = LP.instance.utf8_decode(LP.instance.lpdec(ff.lastname, true, LP.instance.sharekey(ff)));
		decff.email = LP.instance.utf8_decode(LP.instance.lpdec(ff.email, true, LP.instance.sharekey(ff)));
		decff.company = LP.instance.utf8_decode(LP.instance.lpdec(ff.company, true, LP.instance.sharekey(ff)));
		decff.ssn = LP.instance.utf8_decode(LP.instance.lpdec(ff.ssn, true, LP.instance.sharekey(ff)));
		decff.birthday = LP.instance.utf8_decode(LP.instance.lpdec(ff.birthday, true, LP.instance.sharekey(ff)));
		decff.address1 = LP.instance.utf8_decode(LP.instance.lpdec(ff.address1, true, LP.instance.sharekey(ff)));
		decff.address2 = LP.instance.utf8_decode(LP.instance.lpdec(ff.address2, true, LP.instance.sharekey(ff)));
		decff.city = LP.instance.utf8_decode(LP.instance.lpdec(ff.city, true, LP.instance.sharekey(ff)));
		decff.state = LP.instance.utf8_decode(LP.instance.lpdec(ff.state, true, LP.instance.sharekey(ff)));
		decff.state_name = LP.instance.utf8_decode(LP.instance.lpdec(ff.state_name, true, LP.instance.sharekey(ff)));
		decff.zip = LP.instance.utf8_decode(LP.instance.lpdec(ff.zip, true, LP.instance.sharekey(ff)));
		decff.country = LP.instance.utf8_decode(LP.instance.lpdec(ff.country, true, LP.instance.sharekey(ff)));
		decff.country_cc3l = LP.instance.utf8_decode(LP.instance.lpdec(ff.country_cc3l, true, LP.instance.sharekey(ff)));
		decff.country_name = LP.instance.utf8_decode(LP.instance.lpdec(ff.country_name, true, LP.instance.sharekey(ff)));
		decff.mobilephone = LP.instance.utf8_decode(LP.instance.lpdec(ff.mobilephone, true, LP.instance.sharekey(ff)));
		decff.mobilephone3lcc = LP.instance.utf8_decode(LP.instance.lpdec(ff.mobilephone3lcc, true, LP.instance.sharekey(ff)));
		decff.mobileext = LP.instance.utf8_decode(LP.instance.lpdec(ff.mobileext, true, LP.instance.sharekey(ff)));
		decff.evephone = LP.instance.utf8_decode(LP.instance.lpdec(ff.evephone, true, LP.instance.sharekey(ff)));
		decff.evephone3lcc = LP.instance.utf8_decode(LP.instance.lpdec(ff.evephone3lcc, true, LP.instance.sharekey(ff)));
		decff.eveext = LP.instance.utf8_decode(LP.instance.lpdec(ff.eveext, true, LP.instance.sharekey(ff)));
		decff.phone = LP.instance.utf8_decode(LP.instance.lpdec(ff.phone, true, LP.instance.sharekey(ff)));
		decff.phone3lcc = LP.instance.utf8_decode(LP.instance.lpdec(ff.phone3lcc, true, LP.instance.sharekey(ff)));
		decff.phoneext = LP.instance.utf8_decode(LP.instance.lpdec(ff.phoneext, true, LP.instance.sharekey(ff)));
		decff.fax = LP.instance.utf8_decode(LP.instance.lpdec(ff.fax, true, LP.instance.sharekey(ff)));
		decff.fax3lcc = LP.instance.utf8_decode(LP.instance.lpdec(ff.fax3lcc, true, LP.instance.sharekey(ff)));
		decff.faxext = LP.instance.utf8_decode(LP.instance.lpdec(ff.faxext, true, LP.instance.sharekey(ff)));
		decff.ccnum = LP.instance.utf8_decode(LP.instance.lpdec(ff.ccnum, true, LP.instance.sharekey(ff)));
		decff.ccexp = LP.instance.utf8_decode(LP.instance.lpdec(ff.ccexp, true, LP.instance.sharekey(ff)));	
		decff.cccsc = LP.instance.utf8_decode(LP.instance.lpdec(ff.cccsc, true, LP.instance.sharekey(ff)));
		decff.username = LP.instance.utf8_decode(LP.instance.lpdec(ff.username, true, LP.instance.sharekey(ff)));
		decff.address3 = LP.instance.utf8_decode(LP.instance.lpdec(ff.address3, true, LP.instance.sharekey(ff)));
		decff.title = LP.instance.utf8_decode(LP.instance.lpdec(ff.title, true, LP.instance.sharekey(ff)));
		decff.gender = LP.instance.utf8_decode(LP.instance.lpdec(ff.gender, true, LP.instance.sharekey(ff)));
		decff.driverlicensenum = LP.instance.utf8_decode(LP.instance.lpdec(ff.driverlicensenum, true, LP.instance.sharekey(ff)));
		decff.taxid = LP.instance.utf8_decode(LP.instance.lpdec(ff.taxid, true, LP.instance.sharekey(ff)));
		// pwprotect is one of the few flags copied unchanged in the middle of the decrypted
		// fields.
		decff.pwprotect = ff.pwprotect;
		decff.bankname = LP.instance.utf8_decode(LP.instance.lpdec(ff.bankname, true, LP.instance.sharekey(ff)));
		decff.bankacctnum = LP.instance.utf8_decode(LP.instance.lpdec(ff.bankacctnum, true, LP.instance.sharekey(ff)));
		decff.bankroutingnum = LP.instance.utf8_decode(LP.instance.lpdec(ff.bankroutingnum, true, LP.instance.sharekey(ff)));
		decff.timezone = LP.instance.utf8_decode(LP.instance.lpdec(ff.timezone, true, LP.instance.sharekey(ff)));
		decff.county = LP.instance.utf8_decode(LP.instance.lpdec(ff.county, true, LP.instance.sharekey(ff)));
		decff.ccstart = LP.instance.utf8_decode(LP.instance.lpdec(ff.ccstart, true, LP.instance.sharekey(ff)));
		decff.ccname = LP.instance.utf8_decode(LP.instance.lpdec(ff.ccname, true, LP.instance.sharekey(ff)));
		decff.ccissuenum = LP.instance.utf8_decode(LP.instance.lpdec(ff.ccissuenum, true, LP.instance.sharekey(ff)));
		decff.notes = LP.instance.utf8_decode(LP.instance.lpdec(ff.notes, true, LP.instance.sharekey(ff)));
		decff.needsdecprofilename = ff.needsdecprofilename;
		decff.node = ff.node;
		decff.lastname2 = LP.instance.utf8_decode(LP.instance.lpdec(ff.lastname2, true, LP.instance.sharekey(ff)));
		decff.mobileemail = LP.instance.utf8_decode(LP.instance.lpdec(ff.mobileemail, true, LP.instance.sharekey(ff)));
		decff.firstname2 = LP.instance.utf8_decode(LP.instance.lpdec(ff.firstname2, true, LP.instance.sharekey(ff)));
		decff.firstname3 = LP.instance.utf8_decode(LP.instance.lpdec(ff.firstname3, true, LP.instance.sharekey(ff)));
		decff.lastname3 = LP.instance.utf8_decode(LP.instance.lpdec(ff.lastname3, true, LP.instance.sharekey(ff)));
		// creditmon is set to false on every copy and is not taken from the input.
		decff.creditmon = false;
	
		// Custom fields follow the same pattern as account fields. The vector is always new, null
		// entries are skipped, cfid is copied, and text, value and alttext are decrypted with the
		// form fill's share key.
		decff.custom_fields = new Vector<LPCustomField>();
		if (ff.custom_fields != null) {
			for (int i = 0; i < ff.custom_fields.size(); i++) {
				LPCustomField f_ = (LPCustomField)ff.custom_fields.elementAt(i);
				if (f_ != null) {
					LPCustomField f = new LPCustomField();
					f.cfid = f_.cfid;
					f.text = LP.instance.utf8_decode(LP.instance.lpdec(f_.text, true, LP.instance.sharekey(ff)));
					f.value = LP.instance.utf8_decode(LP.instance.lpdec(f_.value, true, LP.instance.sharekey(ff)));
					f.alttext = LP.instance.utf8_decode(LP.instance.lpdec(f_.alttext, true, LP.instance.sharekey(ff)));
					decff.custom_fields.addElement(f);
				}
			}
		}	
		return decff;
	}
		
	

	/**
	 * @note	Return a list of sites that can be filled on a given web page.
	 */
	public Vector canFill(WebView webview) {
		// With no WebView there is nothing to match, and an empty vector is returned.
		if (webview != null) {
			// The page bridge, so the page's scripts can report form submits to the vault.
			webview.addJavascriptInterface(lastpass_interface.get_instance(), "lastpass_interface");
			// Accounts are matched on the top-level domain of the page's current URL, and the
			// candidates are then reordered against the full URL.
			Vector ViewCandidates = LP.instance.getMatchingSites(LP.instance.LPAccounts, LP.instance.gettld_url(webview.getUrl()), null, true);
			return LP.instance.reorderOnURL(ViewCandidates, webview.getUrl());
		} else {
			return new Vector();
		}
	}
	/**
	 * This variant works from URL strings rather than a WebView. Matching uses only sURL, with one
	 * more true argument than the WebView variant, while pageURL is used only when reordering. A
	 * null sURL gives an empty vector.
	 */
	public Vector canFill(String sURL, String pageURL) {
		if (sURL != null) {
			Vector ViewCandidates = LP.instance.getMatchingSites(LP.instance.LPAccounts, LP.instance.gettld_url(sURL), null, true, true);
			return LP.instance.reorderOnURL(ViewCandidates, sURL, pageURL);
		} else {
			return new Vector();
		}
	}
	
	/**
	 * @note	Fill a lastpass site in a web page.
	 * @note	Takes a lastpass account as defined by this api
	 */
	public boolean fillLogin(WebView webview, LPAccount siteObj) {
		// Both arguments must be non-null, or nothing is loaded and false is returned. The
		// decrypted copy, not siteObj itself, is passed to the script builder.
		if (webview != null && siteObj != null) {
			// The fill script runs through a javascript: URL, which the WebView percent-decodes, so
			// a '%' in the script goes as "%25". True only means the script was passed to loadUrl,
			// not that any field was filled.
			webview.loadUrl("javascript:" + LP.instance.getFillAccountJS(decrypt(siteObj)).replace("%", "%25"));
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @note	Fill a lastpass form fill in a web page.
	 */
	public boolean fillForms(WebView webview, LPFormFill formObj) {
		if (webview != null && formObj != null) {
			// The form-fill script is built from a decrypted copy of formObj and escapes '%' in
			// the same way as fillLogin. True only means the script was handed to loadUrl.
			webview.loadUrl("javascript:" + LP.instance.getFillFormsJS(decrypt(formObj)).replace("%", "%25"));
			return true;
		} else {
			return false;
		}
	}
}
