/*
 * Handles the account-list response: it parses the payload into the shared LPCommon.instance
 * state, decrypts names and groups, sorts the lists and then shows or refreshes the tree. A server
 * response that parses is cached to a local file on a background thread. A server response that
 * fails falls back to that cached copy, and a cached copy that fails goes back to the server once.
 * When both paths are used up, the user is logged out unless refreshing, and is told why.
 */
package com.dranenix;

import java.util.Date;
import java.util.Vector;

public final class AcctsHandler extends RequestHandler {

	/**
	 * When true, the existing tree is updated instead of shown anew, and a failure neither falls
	 * back to the cache nor logs out.
	 */
	boolean refresh;
	/**
	 * Suppresses the decrypting-sites status message.
	 */
	public boolean nostatus = false;
	/**
	 * Skips both the trial nag and the trial-expiry logout.
	 */
	public boolean skip_trial_check = false;

	public AcctsHandler(boolean r) {
		refresh = r;
	}

	public AcctsHandler() {
		this(false);
	}

	@Override
	public void Success(final String s) {
		// A plain response is treated as coming from the server (local false) and may still retry
		// (cancancel true).
		Success(s, false, true);
	}

	public void Success(final String s, final boolean local, final boolean cancancel) {
		if (!LPCommon.instance.loggedin)
			return;

		int trial_daysleft = -1;

		boolean is_mobile = false;
		// Shared lists and prompt flags are cleared first, so a failed parse leaves no stale
		// accounts or permissions behind.
		LPCommon.instance.LPAccounts = new Vector();
		LPCommon.instance.LPAppAccounts = new Vector();
		LPCommon.instance.LPFormFills = new Vector();

		LPCommon.instance.accts_version = -1;
		LPCommon.instance.login_site_prompt = false;
		LPCommon.instance.edit_site_prompt = false;
		LPCommon.instance.edit_sn_prompt = false;
		LPCommon.instance.view_pw_prompt = false;
		LPCommon.instance.view_ff_prompt = false;
		LPCommon.instance.improve = false;
		LPCommon.instance.switch_identity_prompt = false;
		LPCommon.instance.switch_f_prompt = false;
		LPCommon.instance.multifactor_reprompt = false;
		LPCommon.instance.company_login_site_prompt = false;
		LPCommon.instance.company_copyview_site_prompt = false;

		LPCommon.parse_mobile_values pmv = new LPCommon.parse_mobile_values();
		pmv.LPAccounts = new Vector();
		pmv.LPAppAccounts = new Vector();
		pmv.LPFormFills = new Vector();
		pmv.LPIdentities = new Vector();
		pmv.LPShares = new Vector();
		pmv.LPAttaches = new Vector();

		// parse_mobile fills pmv and reports whether the payload was understood; apart from
		// trialexp in the else branch, nothing is copied from pmv into LPCommon.instance unless it
		// says yes.
		is_mobile = LPCommon.instance.parse_mobile(s, pmv);
		if (is_mobile) {
			LPCommon.instance.accts_version = pmv.accts_version;
			LPCommon.instance.trialexp = pmv.trialexp;
			trial_daysleft = pmv.trial_daysleft;
			LPCommon.instance.login_site_prompt = pmv.login_site_prompt;
			LPCommon.instance.edit_site_prompt = pmv.edit_site_prompt;
			LPCommon.instance.edit_sn_prompt = pmv.edit_sn_prompt;
			LPCommon.instance.view_pw_prompt = pmv.view_pw_prompt;
			LPCommon.instance.view_ff_prompt = pmv.view_ff_prompt;
			LPCommon.instance.improve = pmv.improve;
			LPCommon.instance.switch_identity_prompt = pmv.switch_identity_prompt;
			LPCommon.instance.switch_f_prompt = pmv.switch_f_prompt;
			LPCommon.instance.multifactor_reprompt = pmv.multifactor_reprompt;
			LPCommon.instance.company_login_site_prompt = pmv.company_login_site_prompt;
			LPCommon.instance.company_copyview_site_prompt = pmv.company_copyview_site_prompt;
			LPCommon.instance.LPShares = pmv.LPShares;
			LPCommon.instance.LPAttaches = pmv.LPAttaches;

			if (!nostatus) {
				LPCommon.instance.showstatus(LPCommon.instance.gs("decryptingsites"));
			}

			int l = pmv.LPAccounts.size();

			for (int i = 0; i < l; i++) {
				LPAccount w = (LPAccount)pmv.LPAccounts.elementAt(i);
				// Each name and group is decrypted with the key that sharekey gives for that
				// entry, then UTF-8 decoded.
				w.name = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(w.encname, true, LPCommon.instance.sharekey(w)));

				w.group = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(w.encgroup, true, LPCommon.instance.sharekey(w)));

				// For shared-folder entries the group becomes share name, backslash, group: share
				// Team with group Mail gives Team\Mail, and an empty group gives just Team. If
				// getshare finds no share, the group keeps its leading backslash.
				if (!(w.sharedfolderid == null)) {
					if (w.group.length() > 0)
						w.group = "\\" + w.group;
					LPShare share = LPCommon.instance.getshare(w);
					if (!(share == null))
						w.group = share.decsharename + w.group;
				}
				// An entry with no group is filed under the localized none label.
				if (w.group.equals(""))
					w.group = LPCommon.instance.gs("none");
			}
			l = pmv.LPAppAccounts.size();
			for (int i = 0; i < l; i++) {
				LPAppAccount w = (LPAppAccount)pmv.LPAppAccounts.elementAt(i);
				w.name = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(w.encname, true, LPCommon.instance.sharekey(w)));

				w.group = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(w.encgroup, true, LPCommon.instance.sharekey(w)));

				if (!(w.sharedfolderid == null)) {
					if (w.group.length() > 0)
						w.group = "\\" + w.group;
					LPShare share = LPCommon.instance.getshare(w);
					if (!(share == null))
						w.group = share.decsharename + w.group;
				}
				if (w.group.equals(""))
					w.group = LPCommon.instance.gs("none");
			}

			l = pmv.LPFormFills.size();
			for (int i = 0; i < l; i++) {
				LPFormFill ff = (LPFormFill)pmv.LPFormFills.elementAt(i);
				ff.profilename = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(ff.encprofilename, true, LPCommon.instance.sharekey(ff)));
			}
			// The sorted lists replace the ones cleared above; sites_loaded runs before the tree
			// is drawn.
			LPCommon.instance.LPAccounts = LPCommon.instance.sort_accounts(pmv.LPAccounts, false);
			LPCommon.instance.LPAppAccounts = LPCommon.instance.sort_applications(pmv.LPAppAccounts);
			LPCommon.instance.LPFormFills = LPCommon.instance.sort_formfills(pmv.LPFormFills);
			LPCommon.instance.LPIdentities = pmv.LPIdentities;

			LPCommon.instance.sites_loaded();

			if (refresh) {
				LPCommon.instance.update_tree(false);
			} else {
				LPCommon.instance.show_tree(false);
			}

			// A day count of -1 is treated as no trial to report.
			if (!skip_trial_check && (trial_daysleft != -1))
				LPCommon.instance.trial_nag(trial_daysleft);

			// Only server data is cached; data that was read from the local file is not written
			// back. The raw string s is stored, so the cache can later be fed straight into
			// Success.
			if (!local) {
				new Thread(new Runnable() {
					public void run() {
						LPCommon.instance.writelocalfile(LPCommon.instance.username, s);
						LPCommon.instance.rewritelocalfiledone();
					}
				}).start();
			}
			LPCommon.instance.process_icons();
			LPCommon.instance.check_attach();
		} else {
			LPCommon.instance.trialexp = pmv.trialexp;
			// parsing failed; check whether the trial has expired
			if (!skip_trial_check && LPCommon.instance.trialexp != null) {
				// trialexp holds seconds and is scaled to milliseconds to compare with the clock,
				// e.g. 1000 becomes 1000000.
				if (new Date().getTime() > (Long.parseLong(LPCommon.instance.trialexp) * 1000)) {
					// When the expired data came from the cache, that file is deleted before
					// logging out.
					if (local)
						LPCommon.instance.deletelocalfile(LPCommon.instance.username);
					LPCommon.instance.hidestatus();
					LPCommon.instance.logout(true);
					LPCommon.instance.trial_expired_alert();
					return;
				}
			}

			Failure(local, cancancel, pmv.failure_message);
		}
	}

	@Override
	public void Failure() {
		// A transport failure is handled like a failed server response, which may still fall back
		// to the cache.
		Failure(false, true);
	}

	public void Failure(final boolean local, final boolean cancancel) {
		Failure(local, cancancel, null);
	}

	public void Failure(final boolean local, final boolean cancancel, final String fmessage) {
		makerequesterror();
		// Cached data failed, so the accounts are fetched from the server with a fresh handler
		// that has default flags.
		if (local && cancancel) {
			LPCommon.instance.makerequest(LPCommon.instance.getacctsurl(), null, new AcctsHandler());
		} else {
			// Server data failed on a first load, so the cache is replayed with cancancel false; a
			// second failure then ends below instead of looping back to the server.
			if (!local && !refresh) {
				String content = LPCommon.instance.readlocalfile(LPCommon.instance.username);
				if (content != null) {
					new AcctsHandler().Success(content, true, false);
					return;
				}
			}

			LPCommon.instance.hidestatus();
			// Username and reset flag are read before logout(true) runs, so the code after it uses
			// the values from the time of the failure.
			String username = LPCommon.instance.username;
			boolean pwresetreqd = LPCommon.instance.pwresetreqd;
			if (!refresh)
				LPCommon.instance.logout(true);

			// Only one message is shown. A password reset comes first, then the server's failure
			// message, then a generic notice, which appears only for server failures while still
			// logged in.
			if (pwresetreqd) {
				LPCommon.instance.launchurl(LPCommon.instance.URLPrefix2 + "passwordreset.php?u=" + LPCommon.instance.urlencode(username));
			} else if (fmessage != null) {
				LPCommon.instance.alert(fmessage);
			} else {
				if (!local && LPCommon.instance.loggedin)
					LPCommon.instance.notify(LPCommon.instance.gs("siteretrievalfailed"));
			}
		}
	}
}
