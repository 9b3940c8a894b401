package com.dranenix;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The vault client state and logic shared by every platform. It holds the session, the vault
 * lists and the key, and does the parsing, encoding, crypto, URL matching and session requests.
 * Requests, files, prefs, threads and the UI are platform members that a subclass supplies (LP on
 * Android).
 *
 * Strings that carry bytes (server replies, the vault blob, lpdec results) hold one byte per char,
 * 0 to 255; utf8_decode turns them into text.
 *
 * Vault blob: a run of chunks, each a 4-char tag, a 4-char big-endian length (unserialize_num) and
 * that many chars. The first chunk is LPAV (the accounts version). Item chunks (ACCT, ACFL, APPA,
 * APFL, PROF, PRCF, SHAR, IDEN, ATTA) hold name/value pairs, each part length-prefixed the same
 * way; ACFL, APFL and PRCF belong to the ACCT, APPA or PROF before them. FLAG holds the prompt
 * flags as pairs, TRXP the trial end (epoch seconds), TRDL the trial days left, FMSG a message to
 * show when the blob is refused, NEVR a never-save url, and ENDM closes a complete blob.
 *
 * Crypto: the vault key is SHA-256(lowercased username + password) for 1 iteration, else PBKDF2
 * (HMAC-SHA256, or HMAC-SHA1 after a pbkdf2 fallback) of the password salted with the lowercased
 * username, 32 bytes. The login hash is hex SHA-256 of the key's hex followed by the password.
 * Encrypted values are Base64 of a 16-byte IV followed by AES-256-CBC (PKCS5) of the UTF-8 text;
 * shared items use their share's key, which the blob carries encrypted with the vault key.
 */
public abstract class LPCommon {
	public static LPCommon instance = null;

	/** The nested name AcctsHandler uses for the parse holder. */
	public static class parse_mobile_values extends com.dranenix.parse_mobile_values {
	}

	// vault lists
	public Vector LPAccounts = new Vector();
	public Vector LPAppAccounts = new Vector();
	public Vector LPFormFills = new Vector();
	public Vector LPIdentities = new Vector();
	public Vector LPShares = new Vector();
	public Vector LPAttaches = new Vector();
	public Vector LPNevers = new Vector();
	public Vector login_messages = new Vector();

	// versions
	public int accts_version = -1;
	public int attachversion = 0;
	public int iconsversion = 0;

	// prompt flags, copied from the blob
	public boolean login_site_prompt;
	public boolean edit_site_prompt;
	public boolean edit_sn_prompt;
	public boolean view_pw_prompt;
	public boolean view_ff_prompt;
	public boolean improve;
	public boolean switch_identity_prompt;
	public boolean switch_f_prompt;
	public boolean multifactor_reprompt;
	public boolean company_login_site_prompt;
	public boolean company_copyview_site_prompt;
	static final String[] PROMPT_FLAGS = { "login_site_prompt", "edit_site_prompt", "edit_sn_prompt",
			"view_pw_prompt", "view_ff_prompt", "improve", "switch_identity_prompt", "switch_f_prompt",
			"multifactor_reprompt", "company_login_site_prompt", "company_copyview_site_prompt" };

	// session
	public String username = null;
	public String uid = "";
	public String wxsessid = "";
	public String token = null;
	public String privatekeyenc = null;
	public String lastchallengets = null;
	public String curriid = "";
	public Object currlpi = null;
	public String fingerprint_password = null;
	public boolean loggedin = false;
	public boolean local_login = false;
	public boolean isadmin = false;
	public boolean disableoffline = false;
	public boolean pwresetreqd = false;
	public boolean sendchallengescore = false;
	public boolean g_oldpbkdf2 = false;
	public int multifactor_score = 0;
	public int googleauth_fail_count = 0;
	public int securityquestion_fail_count = 0;
	/** Second factor of the next login: one-time code, and whether to trust this device by label. */
	public String login_otp = "";
	public boolean login_otptrust = false;
	public String login_trustlabel = "";
	/** A form submit seen before login, offered for saving once the vault is loaded. */
	public String pending_formsubmit_url = null;
	public String pending_formsubmit_results = null;

	// server
	public String URLPrefix2 = null;
	public String URLPrefix2Override = null;

	// misc
	public boolean IS_MCAFEE = false;
	public boolean LPISLOC = false;
	public Hashtable icons_2 = new Hashtable();
	public String trialexp = null;
	public boolean lastpass_interface_works = false;
	public Hashtable lpdeccache = new Hashtable();
	public DefaultPreferences defaultprefs = new NullPreferences(this);

	/** The vault key, 32 bytes, set by login or read_key_file. */
	byte[] key = null;

	static final SecureRandom random = new SecureRandom();
	static final String ISO = "ISO-8859-1";

	// ---------------------------------------------------------------------------------------
	// platform members

	/** Sends post to url on another thread and hands the reply to h (which may be null). */
	public abstract void makerequest(String url, Hashtable post, RequestHandler h);

	/** Answers a request without the network (LPISLOC). */
	public abstract void makerequestloc(String url, Hashtable post, RequestHandler h);

	/** The local file's content (one byte per char), or null when it does not exist. */
	public abstract String readlocalfile(String name);

	public abstract void writelocalfile(String name, String data);

	public abstract void deletelocalfile(String name);

	public abstract void deletelocalfile(String path, boolean absolute);

	/** Copies the file at the absolute path from to the local file to. */
	public abstract void copylocalfile(String from, String to);

	public abstract boolean localfileexists(String name);

	/** The stored pref, or "" when it was never set. */
	public abstract String getpref(String key);

	public abstract void setpref(String key, String value);

	public abstract boolean adminoverride();

	public abstract void run_on_main_thread(Runnable r);

	public abstract void log(String s);

	/** The localized text for key. */
	public abstract String gs(String key);

	public abstract void alert(String s);

	public abstract void notify(String s);

	public abstract void confirm(String msg, Runnable yes, Runnable no);

	public abstract void showstatus(String s);

	public abstract void hidestatus();

	public abstract void show_tree(boolean keepposition);

	public abstract void update_tree(boolean keepposition);

	public abstract void sites_loaded();

	public abstract void login_status(boolean ok, String msg);

	public abstract void login_state_changed();

	public abstract void launchurl(String url);

	public abstract void askupgrade();

	public abstract void fingerprint_ask();

	/** True when the prompt for the second factor took over the login. */
	public abstract boolean multifactor_reprompt(String type, Hashtable post, boolean check);

	public abstract boolean multifactor_reprompt(String type, Hashtable post, boolean check,
			org.xml.sax.Attributes attrs);

	/** True when the expired trial has been handled (shown) here. */
	public abstract boolean handle_trial_expired();

	public abstract void trial_nag(int daysleft);

	public abstract void trial_expired_alert();

	public abstract void populate_icons();

	public abstract void rewritelocalfiledone();

	public abstract void add_sites_to_unified_search();

	public abstract void close_dialog();

	public abstract void dismiss_create_account_dialog();

	public abstract boolean install_bookmarklets(String bml, String bml_a, String bml_f);

	public abstract void show_login_if();

	public abstract void show_save_all(String hosts, String formresults);

	public abstract void show_save_site_notification(String url, String formresults, String username,
			String password, LPAccount existing);

	public abstract void securitywarning_tld(String url1, String url2, String canceltxt);

	public abstract void iconClicked(String url);

	public abstract int dp_to_px(int dp);

	// ---------------------------------------------------------------------------------------
	// prefs and files

	/** A per-user pref is stored under the username, e.g. "bob_curriid". */
	public String getpref(String key, boolean peruser) {
		return getpref(peruser ? username + "_" + key : key);
	}

	public int get_key_iterations() {
		return iterations_for(username);
	}

	public void set_key_iterations(int n) {
		setpref(username + "_key_iterations", Integer.toString(n));
	}

	int iterations_for(String user) {
		try {
			return Integer.parseInt(getpref(user + "_key_iterations"));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public int get_local_attach_version() {
		try {
			return Integer.parseInt(readlocalfile(username + "_attachversion"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Stores the attachments of a getattach reply: an ATVR chunk with the version, then one ATTF
	 * chunk per attachment with the pairs id and data. Each goes to "<user>_<id>_attach".
	 */
	public void save_attach(String s) {
		try {
			String version = null;
			int pos = 0;
			while (pos + 8 <= s.length()) {
				String tag = s.substring(pos, pos + 4);
				int len = unserialize_num(s.substring(pos + 4, pos + 8));
				String data = s.substring(pos + 8, pos + 8 + len);
				pos += 8 + len;
				if (tag.equals("ATVR")) {
					version = data;
				} else if (tag.equals("ATTF")) {
					Hashtable pairs = read_pairs(data);
					writelocalfile(username + "_" + pairs.get("id") + "_attach", (String) pairs.get("data"));
				}
			}
			if (version != null)
				writelocalfile(username + "_attachversion", version);
		} catch (RuntimeException e) {
			log("bad attachment data: " + e);
		}
	}

	public void check_attach() {
		check_attach(false);
	}

	public void check_attach(boolean force) {
		new Thread(new LoadAttachRunnable(this, force)).start();
	}

	public void process_icons() {
		new Thread(new LoadIconsRunnable(this)).start();
	}

	// ---------------------------------------------------------------------------------------
	// session

	public String getacctsurl() {
		return URLPrefix2 + "getaccts.php?mobile=1";
	}

	/**
	 * Derives the key for u and p and sends the login; the reply goes to a LoginHandler, which
	 * calls login again after a redirect, a pbkdf2 fallback or an iteration change. The second
	 * factor set in login_otp and login_otptrust goes along.
	 */
	public void login(String u, String p, int datalocation) {
		username = u;
		int iterations = iterations_for(u);
		key = make_key(u, p, iterations, g_oldpbkdf2);
		Hashtable post = new Hashtable();
		Hashtable multifactor = new Hashtable();
		post.put("method", "mobile");
		post.put("username", u);
		post.put("hash", make_hash(key, p));
		post.put("iterations", Integer.toString(iterations));
		if (login_otp != null && login_otp.length() > 0) {
			multifactor.put("otp", login_otp);
			if (login_otptrust) {
				multifactor.put("trust", "1");
				multifactor.put("trustlabel", login_trustlabel == null ? "" : login_trustlabel);
			}
		}
		post.putAll(multifactor);
		String gcmid = getpref("gcm_registration_id");
		if (gcmid.length() > 0)
			post.put("gcmid", gcmid);
		makerequest(URLPrefix2 + "login.php", post, new LoginHandler(u, p, datalocation, multifactor));
	}

	/**
	 * Ends the session and drops the key and the vault lists; with tellserver the server is told
	 * too.
	 */
	public void logout(boolean tellserver) {
		if (tellserver && loggedin)
			makerequest(URLPrefix2 + "logout.php", new Hashtable(), null);
		loggedin = false;
		local_login = false;
		username = null;
		key = null;
		token = null;
		wxsessid = "";
		uid = "";
		pwresetreqd = false;
		googleauth_fail_count = 0;
		securityquestion_fail_count = 0;
		LPAccounts = new Vector();
		LPAppAccounts = new Vector();
		LPFormFills = new Vector();
		LPIdentities = new Vector();
		LPShares = new Vector();
		LPAttaches = new Vector();
		LPNevers = new Vector();
		icons_2 = new Hashtable();
		lpdeccache.clear();
		login_state_changed();
	}

	/** Logs out without telling the server, which no longer holds the session. */
	public void force_logout() {
		logout(false);
	}

	public void setToken(String t) {
		token = t;
	}

	public void refreshsites() {
		lpdeccache.clear();
		makerequest(getacctsurl() + "&recache=1", null, new AcctsHandler(true));
	}

	public void poll_server() {
		makerequest(URLPrefix2 + "poll_server.php", new Hashtable(), new PollServerHandler());
	}

	public void add_login_message(String title, String text, String url) {
		login_messages.addElement(new LoginMessage(title, text, url));
	}

	public void handle_lpformsubmit_before_login(String url, String formresults) {
		pending_formsubmit_url = url;
		pending_formsubmit_results = formresults;
	}

	// ---------------------------------------------------------------------------------------
	// identities: with no current identity (curriid "") every item is in view

	LPIdentity current_identity() {
		if (curriid == null || curriid.length() == 0)
			return null;
		for (int i = 0; i < LPIdentities.size(); i++) {
			LPIdentity id = (LPIdentity) LPIdentities.elementAt(i);
			if (curriid.equals(id.iid))
				return id;
		}
		return null;
	}

	public boolean check_ident_aid(String aid) {
		LPIdentity id = current_identity();
		return id == null || id.aids.indexOf("," + aid + ",") != -1;
	}

	public void add_ident_aid(String aid) {
		LPIdentity id = current_identity();
		if (id != null)
			id.aids += aid + ",";
	}

	public void add_ident_appaid(String appaid) {
		LPIdentity id = current_identity();
		if (id != null)
			id.appaids += appaid + ",";
	}

	public void add_ident_ffid(String ffid) {
		LPIdentity id = current_identity();
		if (id != null)
			id.ffids += ffid + ",";
	}

	public void handle_aid_deleted(String aid) {
		for (int i = 0; i < LPIdentities.size(); i++) {
			LPIdentity id = (LPIdentity) LPIdentities.elementAt(i);
			id.aids = id.aids.replace("," + aid + ",", ",");
		}
	}

	public void handle_appaid_deleted(String appaid) {
		for (int i = 0; i < LPIdentities.size(); i++) {
			LPIdentity id = (LPIdentity) LPIdentities.elementAt(i);
			id.appaids = id.appaids.replace("," + appaid + ",", ",");
		}
	}

	// ---------------------------------------------------------------------------------------
	// lists

	public Vector get_lpaccounts() {
		return LPAccounts;
	}

	LPShare getshare(String sharedfolderid) {
		if (sharedfolderid == null || LPShares == null)
			return null;
		for (int i = 0; i < LPShares.size(); i++) {
			LPShare s = (LPShare) LPShares.elementAt(i);
			if (sharedfolderid.equals(s.id))
				return s;
		}
		return null;
	}

	public LPShare getshare(LPAccount a) {
		return getshare(a.sharedfolderid);
	}

	public LPShare getshare(LPAppAccount a) {
		return getshare(a.sharedfolderid);
	}

	/** The hex key of the item's share, or null for the vault key. */
	public String sharekey(LPAccount a) {
		LPShare s = getshare(a.sharedfolderid);
		return s == null ? null : s.key;
	}

	public String sharekey(LPAppAccount a) {
		LPShare s = getshare(a.sharedfolderid);
		return s == null ? null : s.key;
	}

	public String sharekey(LPFormFill ff) {
		LPShare s = getshare(ff.sharedfolderid);
		return s == null ? null : s.key;
	}

	static Vector sorted(Vector v, Comparator c) {
		Vector r = new Vector(v);
		Collections.sort(r, c);
		return r;
	}

	static int cmp(String a, String b) {
		return (a == null ? "" : a).toLowerCase().compareTo((b == null ? "" : b).toLowerCase());
	}

	/** By name ignoring case; bygroup sorts by group first. */
	public Vector sort_accounts(Vector v, final boolean bygroup) {
		return sorted(v, new Comparator() {
			public int compare(Object o1, Object o2) {
				LPAccount a = (LPAccount) o1, b = (LPAccount) o2;
				int c = bygroup ? cmp(a.group, b.group) : 0;
				return c != 0 ? c : cmp(a.name, b.name);
			}
		});
	}

	public Vector sort_applications(Vector v) {
		return sorted(v, new Comparator() {
			public int compare(Object o1, Object o2) {
				return cmp(((LPAppAccount) o1).name, ((LPAppAccount) o2).name);
			}
		});
	}

	public Vector sort_formfills(Vector v) {
		return sorted(v, new Comparator() {
			public int compare(Object o1, Object o2) {
				return cmp(((LPFormFill) o1).profilename, ((LPFormFill) o2).profilename);
			}
		});
	}

	// ---------------------------------------------------------------------------------------
	// encoding

	/** Splits on the literal sep and keeps every empty field, trailing ones too. */
	public String[] split(String s, String sep) {
		Vector v = new Vector();
		int start = 0, pos;
		while ((pos = s.indexOf(sep, start)) != -1) {
			v.addElement(s.substring(start, pos));
			start = pos + sep.length();
		}
		v.addElement(s.substring(start));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public String urlencode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Malformed input is returned as it is. */
	public String urldecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Reads the chars as bytes and decodes them as UTF-8. Text that is not such a byte string
	 * (a char above 255, or bytes that are not UTF-8) is returned as it is.
	 */
	public String utf8_decode(String s) {
		if (s == null)
			return "";
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			char c = s.charAt(i);
			if (c > 255)
				return s;
			b[i] = (byte) c;
		}
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return s;
		}
	}

	static String bytes2str(byte[] b) {
		try {
			return new String(b, ISO);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] str2bytes(String s) {
		try {
			return s.getBytes(ISO);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String bin2hex(String s) {
		return hex(str2bytes(s));
	}

	static String hex2bin(String h) {
		StringBuffer r = new StringBuffer();
		for (int i = 0; i + 1 < h.length(); i += 2)
			r.append((char) Integer.parseInt(h.substring(i, i + 2), 16));
		return r.toString();
	}

	/** Four chars, big-endian, one byte each. */
	public int unserialize_num(String s) {
		return num_at(s, 0);
	}

	static String serialize_num(int n) {
		return "" + (char) ((n >> 24) & 0xff) + (char) ((n >> 16) & 0xff) + (char) ((n >> 8) & 0xff)
				+ (char) (n & 0xff);
	}

	/** Parses the text as characters; any error gives false. */
	public boolean parsexml(String xml, DefaultHandler h) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), h);
			return true;
		} catch (Exception e) {
			log("parsexml failed: " + e);
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------
	// crypto

	/** Hex SHA-256 of the UTF-8 text. */
	public String SHA256(String s) {
		return hex(sha256(utf8(s)));
	}

	static byte[] sha256(byte[] b) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A random number from lo to hi, both included. */
	public int get_random(int lo, int hi) {
		return lo + random.nextInt(hi - lo + 1);
	}

	static byte[] pbkdf2(String mac, byte[] pw, byte[] salt, int iterations) {
		try {
			Mac m = Mac.getInstance(mac);
			m.init(new SecretKeySpec(pw, mac));
			byte[] out = new byte[32];
			for (int block = 1, done = 0; done < 32; block++) {
				m.update(salt);
				byte[] u = m.doFinal(new byte[] { (byte) (block >> 24), (byte) (block >> 16), (byte) (block >> 8), (byte) block });
				byte[] t = u.clone();
				for (int i = 1; i < iterations; i++) {
					u = m.doFinal(u);
					for (int j = 0; j < t.length; j++)
						t[j] ^= u[j];
				}
				int n = Math.min(t.length, 32 - done);
				System.arraycopy(t, 0, out, done, n);
				done += n;
			}
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] make_key(String u, String p, int iterations, boolean oldpbkdf2) {
		String salt = u.toLowerCase();
		if (iterations <= 1)
			return sha256(utf8(salt + p));
		return pbkdf2(oldpbkdf2 ? "HmacSHA1" : "HmacSHA256", utf8(p), utf8(salt), iterations);
	}

	public String make_hash(byte[] k, String p) {
		return hex(sha256(utf8(hex(k) + p)));
	}

	static String aes_decrypt(byte[] k, String enc) {
		String raw = Base64.decode(enc);
		if (raw == null || raw.length() < 32)
			return null;
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(str2bytes(raw.substring(0, 16))));
			return bytes2str(c.doFinal(str2bytes(raw.substring(16))));
		} catch (Exception e) {
			return null;
		}
	}

	static String aes_encrypt(byte[] k, String bytes) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
			return Base64.encode(bytes2str(iv) + bytes2str(c.doFinal(str2bytes(bytes))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String lpdec(String enc, boolean usecache) {
		return lpdec(enc, usecache, null);
	}

	/**
	 * Decrypts with the share key when one is given, else with the vault key. The result is a byte
	 * string; a missing value or one that does not decrypt gives "".
	 */
	public String lpdec(String enc, boolean usecache, String sharekey) {
		if (enc == null || enc.length() == 0)
			return "";
		byte[] k = sharekey != null ? str2bytes(hex2bin(sharekey)) : key;
		if (k == null)
			return "";
		String cachekey = (sharekey == null ? "" : sharekey) + ":" + enc;
		if (usecache && lpdeccache.containsKey(cachekey))
			return (String) lpdeccache.get(cachekey);
		String s = aes_decrypt(k, enc);
		if (s == null)
			return "";
		if (usecache)
			lpdeccache.put(cachekey, s);
		return s;
	}

	/** The decrypted username, kept in unencryptedUsername after the first call. */
	public String getusernamefromacct(LPAccount a) {
		if (a.unencryptedUsername == null)
			a.unencryptedUsername = utf8_decode(lpdec(a.username, true, sharekey(a)));
		return a.unencryptedUsername;
	}

	static String hex(byte[] b) {
		StringBuffer r = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			r.append("0123456789abcdef".charAt((b[i] >> 4) & 15)).append("0123456789abcdef".charAt(b[i] & 15));
		return r.toString();
	}

	/** The offline check value of a key: hex SHA-256 of the key's hex. */
	static String check_value(byte[] k) {
		return hex(sha256(utf8(hex(k))));
	}

	/**
	 * Keeps the vault key in "<user>_key", encrypted with the server's pwdeckey, and its check
	 * value in "<user>_check" for the offline password check.
	 */
	public void write_key_file(String pwdeckey) {
		if (key == null || username == null)
			return;
		byte[] fk = sha256(utf8(pwdeckey == null ? "" : pwdeckey));
		writelocalfile(username + "_key", aes_encrypt(fk, hex(key)));
		writelocalfile(username + "_check", check_value(key));
	}

	/** Restores the vault key of lpusername from the key file with the server's pwdeckey. */
	public boolean read_key_file(String pwdeckey, String lpusername) {
		if (lpusername == null)
			return false;
		String s = readlocalfile(lpusername + "_key");
		if (s == null)
			return false;
		String hex = aes_decrypt(sha256(utf8(pwdeckey == null ? "" : pwdeckey)), s);
		if (hex == null || hex.length() != 64)
			return false;
		key = str2bytes(hex2bin(hex));
		username = lpusername;
		return true;
	}

	/** Checks a password locally: against the key in use, else against "<user>_check". */
	public boolean compare_local_key(String user, String pw) {
		if (user == null || pw == null)
			return false;
		byte[] k = make_key(user, pw, iterations_for(user), g_oldpbkdf2);
		if (key != null && user.equals(username))
			return MessageDigest.isEqual(k, key);
		String check = readlocalfile(user + "_check");
		return check != null && check.length() > 0 && check.equals(check_value(k));
	}

	// ---------------------------------------------------------------------------------------
	// vault blob

	static Hashtable read_pairs(String data) {
		Hashtable h = new Hashtable();
		int pos = 0;
		while (pos < data.length()) {
			int nl = num_at(data, pos);
			String name = data.substring(pos + 4, pos + 4 + nl);
			pos += 4 + nl;
			int vl = num_at(data, pos);
			h.put(name, data.substring(pos + 4, pos + 4 + vl));
			pos += 4 + vl;
		}
		return h;
	}

	static int num_at(String s, int pos) {
		int n = 0;
		for (int i = 0; i < 4; i++)
			n = (n << 8) | (s.charAt(pos + i) & 0xff);
		return n;
	}

	static Field find_field(Class c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	/** Sets the String, boolean ("1") and int fields of o named in the pairs; others are skipped. */
	static void set_fields(Object o, String data) {
		Hashtable h = read_pairs(data);
		for (java.util.Enumeration e = h.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = (String) h.get(name);
			Field f = find_field(o.getClass(), name);
			if (f == null || Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				if (f.getType() == String.class)
					f.set(o, value);
				else if (f.getType() == boolean.class)
					f.setBoolean(o, value.equals("1"));
				else if (f.getType() == int.class)
					f.setInt(o, Integer.parseInt(value));
			} catch (Exception ex) {
			}
		}
	}

	static String pair(String name, String value) {
		return serialize_num(name.length()) + name + serialize_num(value.length()) + value;
	}

	/** The String, boolean and int fields of o as pairs, except those in skip and null values. */
	static String get_fields(Object o, String skip) {
		StringBuffer b = new StringBuffer();
		Field[] fs = o.getClass().getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			if (Modifier.isStatic(f.getModifiers()) || skip.indexOf("," + f.getName() + ",") != -1)
				continue;
			try {
				Object v = f.get(o);
				if (f.getType() == String.class && v != null)
					b.append(pair(f.getName(), (String) v));
				else if (f.getType() == boolean.class)
					b.append(pair(f.getName(), f.getBoolean(o) ? "1" : "0"));
				else if (f.getType() == int.class)
					b.append(pair(f.getName(), Integer.toString(f.getInt(o))));
			} catch (IllegalAccessException e) {
			}
		}
		return b.toString();
	}

	static final String SKIP_ACCT = ",name,group,url,tld,unencryptedUsername,node,favnode,pathlevelmatch,portmatch,realmmatch,servermatch,urlmatch,serverportmatch,";
	static final String SKIP_APP = ",name,group,";
	static final String SKIP_PROF = ",profilename,node,";
	static final String SKIP_SHARE = ",key,decsharename,";
	static final String SKIP_IDEN = ",name,";

	static void chunk(StringBuffer b, String tag, String data) {
		b.append(tag).append(serialize_num(data.length())).append(data);
	}

	/**
	 * Reads a vault blob into out. False when it is incomplete (no ENDM), malformed, or its trial
	 * has ended; the trial values read so far stay in out.
	 */
	public boolean parse_mobile(String s, parse_mobile_values out) {
		out.trial_daysleft = -1;
		boolean done = false;
		Vector nevers = new Vector();
		LPAccount acct = null;
		LPAppAccount app = null;
		LPFormFill ff = null;
		try {
			int pos = 0;
			while (!done && pos + 8 <= s.length()) {
				String tag = s.substring(pos, pos + 4);
				int len = unserialize_num(s.substring(pos + 4, pos + 8));
				String data = s.substring(pos + 8, pos + 8 + len);
				pos += 8 + len;
				if (tag.equals("LPAV")) {
					out.accts_version = Integer.parseInt(data);
				} else if (tag.equals("FLAG")) {
					set_fields(out, data);
				} else if (tag.equals("TRXP")) {
					out.trialexp = data;
				} else if (tag.equals("TRDL")) {
					out.trial_daysleft = Integer.parseInt(data);
				} else if (tag.equals("FMSG")) {
					out.failure_message = utf8_decode(data);
				} else if (tag.equals("SHAR")) {
					LPShare sh = new LPShare();
					set_fields(sh, data);
					sh.key = lpdec(sh.sharekeyaes, false);
					sh.decsharename = utf8_decode(lpdec(sh.sharename, false, sh.key));
					out.LPShares.addElement(sh);
				} else if (tag.equals("ACCT")) {
					acct = new LPAccount();
					set_fields(acct, data);
					acct.url = utf8_decode(hex2bin(acct.hexurl == null ? "" : acct.hexurl));
					acct.fields = new Vector();
					out.LPAccounts.addElement(acct);
				} else if (tag.equals("ACFL")) {
					LPField f = new LPField();
					set_fields(f, data);
					acct.fields.addElement(f);
				} else if (tag.equals("APPA")) {
					app = new LPAppAccount();
					set_fields(app, data);
					app.fields = new Vector();
					out.LPAppAccounts.addElement(app);
				} else if (tag.equals("APFL")) {
					LPField f = new LPField();
					set_fields(f, data);
					app.fields.addElement(f);
				} else if (tag.equals("PROF")) {
					ff = new LPFormFill();
					set_fields(ff, data);
					ff.custom_fields = new Vector();
					out.LPFormFills.addElement(ff);
				} else if (tag.equals("PRCF")) {
					LPCustomField cf = new LPCustomField();
					set_fields(cf, data);
					ff.custom_fields.addElement(cf);
				} else if (tag.equals("IDEN")) {
					LPIdentity id = new LPIdentity();
					set_fields(id, data);
					id.name = utf8_decode(lpdec(id.encname, true));
					out.LPIdentities.addElement(id);
				} else if (tag.equals("ATTA")) {
					LPAttach at = new LPAttach();
					set_fields(at, data);
					out.LPAttaches.addElement(at);
				} else if (tag.equals("NEVR")) {
					nevers.addElement(data);
				} else if (tag.equals("ENDM")) {
					done = data.equals("OK");
				}
			}
		} catch (RuntimeException e) {
			log("vault data unreadable: " + e);
			return false;
		}
		if (!done)
			return false;
		if (out.trialexp != null && out.trialexp.length() > 0) {
			try {
				if (new Date().getTime() > Long.parseLong(out.trialexp) * 1000)
					return false;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		LPNevers = nevers;
		return true;
	}

	/** Writes the lists back to the user's local file in the blob format parse_mobile reads. */
	public void rewritelocalfile(String user, Vector accts, Vector formfills, Vector identities, Vector apps) {
		StringBuffer b = new StringBuffer();
		chunk(b, "LPAV", Integer.toString(accts_version));
		StringBuffer flags = new StringBuffer();
		for (int i = 0; i < PROMPT_FLAGS.length; i++) {
			try {
				flags.append(pair(PROMPT_FLAGS[i], getClass().getField(PROMPT_FLAGS[i]).getBoolean(this) ? "1" : "0"));
			} catch (Exception e) {
			}
		}
		chunk(b, "FLAG", flags.toString());
		if (trialexp != null)
			chunk(b, "TRXP", trialexp);
		for (int i = 0; i < LPShares.size(); i++)
			chunk(b, "SHAR", get_fields(LPShares.elementAt(i), SKIP_SHARE));
		for (int i = 0; i < accts.size(); i++) {
			LPAccount a = (LPAccount) accts.elementAt(i);
			chunk(b, "ACCT", get_fields(a, SKIP_ACCT));
			for (int j = 0; a.fields != null && j < a.fields.size(); j++)
				chunk(b, "ACFL", get_fields(a.fields.elementAt(j), ","));
		}
		for (int i = 0; i < apps.size(); i++) {
			LPAppAccount a = (LPAppAccount) apps.elementAt(i);
			chunk(b, "APPA", get_fields(a, SKIP_APP));
			for (int j = 0; a.fields != null && j < a.fields.size(); j++)
				chunk(b, "APFL", get_fields(a.fields.elementAt(j), ","));
		}
		for (int i = 0; i < formfills.size(); i++) {
			LPFormFill f = (LPFormFill) formfills.elementAt(i);
			chunk(b, "PROF", get_fields(f, SKIP_PROF));
			for (int j = 0; f.custom_fields != null && j < f.custom_fields.size(); j++)
				chunk(b, "PRCF", get_fields(f.custom_fields.elementAt(j), ","));
		}
		for (int i = 0; i < identities.size(); i++)
			chunk(b, "IDEN", get_fields(identities.elementAt(i), SKIP_IDEN));
		for (int i = 0; i < LPAttaches.size(); i++)
			chunk(b, "ATTA", get_fields(LPAttaches.elementAt(i), ","));
		for (int i = 0; i < LPNevers.size(); i++)
			chunk(b, "NEVR", (String) LPNevers.elementAt(i));
		chunk(b, "ENDM", "OK");
		writelocalfile(user, b.toString());
	}

	// ---------------------------------------------------------------------------------------
	// url matching

	static final String SLDS = ",co,com,net,org,gov,edu,ac,or,ne,go,ltd,plc,nom,sch,";

	static LPURL parse_url(String url) {
		LPURL u = new LPURL();
		if (url == null)
			return u;
		String rest = url.trim();
		int p = rest.indexOf("://");
		if (p != -1) {
			u.scheme = rest.substring(0, p).toLowerCase();
			rest = rest.substring(p + 3);
		}
		int end = rest.length();
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		String hostport = rest.substring(0, end);
		String path = rest.substring(end);
		int q = path.indexOf('?');
		if (q != -1)
			path = path.substring(0, q);
		q = path.indexOf('#');
		if (q != -1)
			path = path.substring(0, q);
		u.path = path.length() == 0 ? "/" : path;
		int at = hostport.lastIndexOf('@');
		if (at != -1)
			hostport = hostport.substring(at + 1);
		int colon = hostport.lastIndexOf(':');
		if (colon != -1 && hostport.indexOf(']') < colon) {
			try {
				u.port = Integer.parseInt(hostport.substring(colon + 1));
			} catch (NumberFormatException e) {
			}
			hostport = hostport.substring(0, colon);
		}
		u.host = hostport.toLowerCase();
		while (u.host.endsWith("."))
			u.host = u.host.substring(0, u.host.length() - 1);
		if (u.port == -1)
			u.port = u.scheme.equals("https") ? 443 : u.scheme.equals("http") ? 80 : -1;
		return u;
	}

	/**
	 * The registrable domain of the url's host: its last two labels, or three under a common
	 * second level such as co.uk. An IP address is kept whole.
	 */
	public String gettld_url(String url) {
		String host = parse_url(url).host;
		if (host.indexOf(':') != -1 || host.matches("[0-9.]+"))
			return host;
		String[] labels = split(host, ".");
		int n = labels.length;
		if (n <= 2)
			return host;
		if (labels[n - 1].length() == 2 && SLDS.indexOf("," + labels[n - 2] + ",") != -1)
			return labels[n - 3] + "." + labels[n - 2] + "." + labels[n - 1];
		return labels[n - 2] + "." + labels[n - 1];
	}

	public boolean compare_tlds(String url1, String url2) {
		return gettld_url(url1).equals(gettld_url(url2));
	}

	/** The site is the vault server itself. */
	public boolean url_is_lastpass(String url) {
		return URLPrefix2 != null && compare_tlds(url, URLPrefix2);
	}

	public boolean has_never_save(String url) {
		String tld = gettld_url(url);
		for (int i = 0; i < LPNevers.size(); i++) {
			if (gettld_url((String) LPNevers.elementAt(i)).equals(tld))
				return true;
		}
		return false;
	}

	public Vector getMatchingSites(Vector accts, String tld, String username, boolean skipsn) {
		return getMatchingSites(accts, tld, username, skipsn, false);
	}

	/**
	 * The accounts whose url has this tld; skipsn leaves out secure notes, onlybasicauth keeps
	 * only basic-auth entries, and a username keeps only accounts with that username.
	 */
	public Vector getMatchingSites(Vector accts, String tld, String username, boolean skipsn, boolean onlybasicauth) {
		Vector r = new Vector();
		if (accts == null || tld == null || tld.length() == 0)
			return r;
		for (int i = 0; i < accts.size(); i++) {
			LPAccount a = (LPAccount) accts.elementAt(i);
			if ((skipsn && a.sn) || (onlybasicauth && !a.basic_auth))
				continue;
			if (a.tld == null)
				a.tld = gettld_url(a.url);
			if (!tld.equals(a.tld))
				continue;
			if (username != null && !username.equals(getusernamefromacct(a)))
				continue;
			r.addElement(a);
		}
		return r;
	}

	/** A save-all account matches when its saved fields hold this username and password. */
	public boolean isMatch(LPAccount a, boolean hasuser, String user, String pw) {
		if (a.fields == null)
			return false;
		boolean userok = !hasuser, pwok = false;
		for (int i = 0; i < a.fields.size(); i++) {
			LPField f = (LPField) a.fields.elementAt(i);
			if (f.value == null || f.type == null)
				continue;
			String v = utf8_decode(lpdec(f.value, true, sharekey(a)));
			if (hasuser && (f.type.equals("text") || f.type.equals("email") || f.type.equals("tel")) && v.equals(user))
				userok = true;
			if (f.type.equals("password") && v.equals(pw))
				pwok = true;
		}
		return userok && pwok;
	}

	public Vector reorderOnURL(Vector v, String url) {
		return reorderOnURL(v, url, null);
	}

	/**
	 * Orders the candidates best match first: same realm (when one is given), same url, same host
	 * and port, same host, the longest common path, same port. Ties keep their order.
	 */
	public Vector reorderOnURL(Vector v, String url, final String realm) {
		LPURL page = parse_url(url);
		String[] pagepath = split(page.path, "/");
		for (int i = 0; i < v.size(); i++) {
			LPAccount a = (LPAccount) v.elementAt(i);
			if (a.parsed_url == null)
				a.parsed_url = parse_url(a.url);
			LPURL u = a.parsed_url;
			a.servermatch = u.host.equals(page.host);
			a.portmatch = u.port == page.port;
			a.serverportmatch = a.servermatch && a.portmatch;
			a.urlmatch = a.serverportmatch && u.scheme.equals(page.scheme) && u.path.equals(page.path);
			a.pathlevelmatch = 0;
			String[] path = split(u.path, "/");
			for (int j = 1; a.servermatch && j < path.length && j < pagepath.length && path[j].length() > 0
					&& path[j].equals(pagepath[j]); j++)
				a.pathlevelmatch++;
			a.realmmatch = realm != null && realm.equals(utf8_decode(lpdec(a.realm, true, sharekey(a))));
		}
		return sorted(v, new Comparator() {
			int score(LPAccount a) {
				return (a.realmmatch ? 1 << 20 : 0) + (a.urlmatch ? 1 << 19 : 0) + (a.serverportmatch ? 1 << 18 : 0)
						+ (a.servermatch ? 1 << 17 : 0) + (Math.min(a.pathlevelmatch, 255) << 1) + (a.portmatch ? 1 : 0);
			}

			public int compare(Object o1, Object o2) {
				return score((LPAccount) o2) - score((LPAccount) o1);
			}
		});
	}
}
