/*
 * Keeps all vault session state in static fields and gates page filling behind it. A login starts
 * with loginWithCredentials, and its results come back through LoginCallback, which posts the
 * action stored in pendingAction once account data arrives. Later fills go through runWhenUnlocked
 * or needsPasswordPrompt. These either run the task at once or post a master password prompt via
 * requirePassword, while a Timer ends the unlocked session fifteen minutes after its last restart.
 * HTTP auth requests are answered from a host|realm credential cache or parked in basicAuthHandler
 * until an account is picked from addBasicAuthMenu or cancelBasicAuth runs.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.dranenix.LPAccount;
import com.dranenix.LPFormFill;
import com.dranenix.lpandroid.LastPassCallback;
import com.dranenix.lpandroid.LastPassMobile;
import com.obdator.security.browser.analytics.FlurryWrapper;
import com.obdator.security.browser.analytics.SecureLog;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class LastPassHelper {
	/**
	 * True from the moment a prompt is posted until VerifyPasswordTask or ClearPasswordPromptTask
	 * runs; while true, needsPasswordPrompt returns false so a second prompt is not stacked.
	 */
	static boolean passwordPrompting = false;
	/**
	 * Starts true; startSessionTimer sets it false and SessionTimeoutTask sets it back to true
	 * after 900000 ms.
	 */
	static boolean sessionTimedOut = true;
	private static Timer sessionTimer = null;
	/**
	 * Set true by AuthDialogCallback and requirePasswordInternal, and false by logout and
	 * ClearPasswordPromptTask; together with sessionTimedOut it decides what needsPasswordPrompt
	 * answers.
	 */
	static boolean unlockPending = false;
	/**
	 * Dialog last shown by ShowPasswordPromptTask; VerifyPasswordTask reads the typed password
	 * from it.
	 */
	static PasswordDialog passwordDialog = null;
	/**
	 * Null until initLastPass runs and again after logout, which is why most methods call
	 * initLastPass first.
	 */
	static LastPassMobile lastPass;
	private static LastPassCallback callback;
	/**
	 * Set true only by LoginCallback.loginResponse, and false by logout.
	 */
	static boolean loggedIn = false;
	private static String username = null;
	/**
	 * Account id to prefer on the next autofillPage or handleHttpAuth; it is set through
	 * setPendingAccountId and cleared once used.
	 */
	private static String pendingAccountId = null;
	/**
	 * The one HTTP auth request waiting for an account choice, with its host and realm kept below;
	 * a newer request cancels it.
	 */
	static HttpAuthHandler basicAuthHandler = null;
	private static String authHost, authRealm;
	/**
	 * Credentials remembered per "host|realm" key; for example, host h and realm r give "h|r".
	 * Both tables are filled and emptied together.
	 */
	private static Hashtable basicAuthUsernames = new Hashtable();
	private static Hashtable basicAuthPasswords = new Hashtable();

	// the list of accounts and form fills available for the current user
	static Vector accounts = new Vector();
	/**
	 * Replaced as a whole by LoginCallback.dataAvailable, whereas accounts is refilled in place.
	 */
	static Vector formFills = new Vector();
	/**
	 * Task to run once vault data next arrives; LoginCallback.dataAvailable posts it and then
	 * clears it.
	 */
	static Runnable pendingAction = null;
	/**
	 * Login dialog shown by showAuthDialog; AuthDialogCallback reads its fields and then clears
	 * this reference.
	 */
	static LastPassLoginDialog pendingAuthDialog = null;

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Returns false and changes nothing when no client exists. Otherwise it drops the client and
	 * blanks the stored username and password, so the next loginWithCredentials finds no username
	 * and does not log in.
	 */
	public static boolean logout(Context context) {
		if (lastPass != null) {
			lastPass.logout();
			unlockPending = false;
			lastPass = null;
			accounts.clear();
			formFills.clear();
			basicAuthUsernames.clear();
			basicAuthPasswords.clear();
			PreferenceStore.putString(context, "PREF_LP_USERNAME", "");
			PreferenceStore.putString(context, "PREF_LP_PW", "");
			loggedIn = false;
			FlurryWrapper.logEvent("Vault Logoff");
			return true;
		}
		return false;
	}

	public static void login(BaseBrowserActivity activity, Runnable task) {
		loginWithCredentials(activity, task, null, false);
	}

	/**
	 * Stores task as pendingAction even when already logged in. It logs in only when not logged in
	 * and a non-empty username is stored, and the result arrives through LoginCallback. A null
	 * otpauth uses the plain login; otherwise trusted selects the call that also sends
	 * getTrustedLabel's device label.
	 */
	static void loginWithCredentials(BaseBrowserActivity activity,
			Runnable task, String otpauth, boolean trusted) {
		pendingAction = task; // any GUI requests will resume from here
		// make sure not currently logged in
		if (!loggedIn) {
			if (lastPass == null)
				initLastPass(activity);
			username = PreferenceStore.getString(activity,
					"PREF_LP_USERNAME");
			if (username != null && !username.equalsIgnoreCase("")
					&& !loggedIn) {
				String pw = PreferenceStore.loadLastPassPassword(activity);
				if (otpauth == null)
					lastPass.login(username, pw);
				else if (trusted)
					lastPass.login(username, pw, otpauth, true,
							getTrustedLabel(activity));
				else
					lastPass.login(username, pw, otpauth, false);
			}
		}
	}

	/**
	 * Builds the client with a LoginCallback bound to the activity's handler, so results are
	 * posted there. A non-empty PREF_LP_SVR preference sets the server prefix; the empty default
	 * leaves it untouched.
	 */
	private static void initLastPass(BaseBrowserActivity activity) {
		Handler handler = activity.getHandler();
		Context context = activity.getApplicationContext();
		callback = new LoginCallback(handler, context, activity);
		lastPass = new LastPassMobile(context, callback);
		String lpServer = PreferenceStore.getStringOr(activity,
				"PREF_LP_SVR", "");
		if (lpServer.length() > 0) {
			lastPass.set_urlprefix2(lpServer);
		}
	}

	/**
	 * Does nothing while a login dialog is already showing. The dialog is stored in
	 * pendingAuthDialog before it is shown, because AuthDialogCallback reads the entered values
	 * from that field.
	 */
	static void showAuthDialog(BaseBrowserActivity activity, Runnable task,
			String username, String password) {
		if (LastPassLoginDialog.isDialogShowing())
			return;
		AuthDialogCallback callback = new AuthDialogCallback(activity, task);
		LastPassHelper.pendingAuthDialog = new LastPassLoginDialog(username,
				password);
		LastPassHelper.pendingAuthDialog.showLoginDialog(activity,
				activity.getString(BrowserStrings.browser_login_password_mgmt),
				callback, null);
	}

	/**
	 * When not logged in, it posts the login dialog, and task runs later as pendingAction once
	 * data arrives; failureTask is not passed on along this path. When logged in, it either
	 * prompts through requirePassword or restarts the timer and runs task on the caller's thread.
	 */
	public static void runWhenUnlocked(BaseBrowserActivity activity,
			Runnable task, Runnable failureTask) {
		if (!isLoggedIn()) {
			activity.getHandler().post(
					new ShowLoginDialogTask(activity, task));
		} else { // logged in successfully
			if (isLoggedIn()) {
				if (needsPasswordPrompt()) {
					requirePassword(task, failureTask, activity, activity
								.getHandler());
				} else { // user has been logged in and not timed out and doesn't
							// need to re-enter password
					// restart timeout timer
					startSessionTimer();
					task.run();
				}
			}
		}
	}

	public static void setPendingAccountId(String accountId) {
		pendingAccountId = accountId;
	}

	public static Vector getAccounts() {
		return accounts;
	}

	/**
	 * Lists the accounts that canFill matches to this page, plus every form-fill profile. Each
	 * item id is the parsed aid or ffid, so a non-numeric id throws NumberFormatException. From
	 * API 11 the items go into submenus; below that they are added flat with a prefix string.
	 */
	public static void addAutofillMenus(BaseBrowserActivity activity, WebView webView,
			Menu menu) {
		if (lastPass == null)
			initLastPass(activity);
		if (loggedIn && lastPass != null) {
			Vector autofillAccounts = lastPass.canFill(webView);
			if (autofillAccounts.size() > 0) {
				SubMenu submenu;
				if (Build.VERSION.SDK_INT >= 11)
					submenu = menu
							.addSubMenu(BrowserStrings.browser_autofill);
				else
					submenu = null;
				for (int i = 0; i < autofillAccounts.size(); i++) {
					LPAccount account = (LPAccount) autofillAccounts.get(i);
					String name = account.name;
					int id_int = Integer.parseInt(account.aid);
					if (submenu != null) {
						submenu.add(LastPassConstants.LP_MENUGROUP_ACCOUNT, id_int,
								0, name);
					} else {
						menu.add(LastPassConstants.LP_MENUGROUP_ACCOUNT,
								id_int, 0, activity.getResources().getString(
											BrowserStrings.browser_autofill_prefix, name));
					}
				}
			}

			if (formFills != null && formFills.size() > 0) {
				SubMenu submenu;
				if (Build.VERSION.SDK_INT >= 11)
					submenu = menu.addSubMenu(BrowserStrings.browser_fillforms);
				else
					submenu = null;
				for (int i = 0; i < formFills.size(); i++) {
					LPFormFill ff = (LPFormFill) formFills.get(i);
					String name = ff.profilename;
					int id_int = Integer.parseInt(ff.ffid);
					if (submenu != null) {
						submenu.add(LastPassConstants.LP_MENUGROUP_FORMFILL, id_int, 0,
								name);
					} else {
						menu.add(LastPassConstants.LP_MENUGROUP_FORMFILL,
								id_int, 0, activity.getResources().getString(
										BrowserStrings.browser_fillforms_prefix, name));
					}
				}
			}
		}
	}

	/**
	 * Maps a chosen item back by its group and by comparing Integer.toString(item id) with aid or
	 * ffid, so an aid such as "042", listed as 42, would not match. A pwprotect entry always goes
	 * through the prompt, because the && short-circuit consults needsPasswordPrompt, with its side
	 * effects, only for unprotected entries.
	 */
	public static boolean onAutofillItemSelected(BaseBrowserActivity activity, WebView view,
			MenuItem item) {
		boolean handled = false;
		if (lastPass == null)
			initLastPass(activity);
		if (loggedIn && lastPass != null && view instanceof WebView) {
			WebView webView = (WebView) view;
			if (item.getGroupId() == LastPassConstants.LP_MENUGROUP_ACCOUNT) {
				String itemId = Integer.toString(item.getItemId());
				for (int i = 0; i < accounts.size(); i++) {
					LPAccount account = (LPAccount) accounts.get(i);
					if (account.aid.equals(itemId)) { // found it
						Runnable fillTask = new FillLoginTask(webView, account);
						if (!account.pwprotect && !needsPasswordPrompt())
							fillTask.run();
						else
							requirePassword(fillTask, null, activity, activity
										.getHandler());
						handled = true;
						break;
					}
				}
			} else if (item.getGroupId() == LastPassConstants.LP_MENUGROUP_FORMFILL) {
				String itemId = Integer.toString(item.getItemId());
				for (int i = 0; i < formFills.size(); i++) {
					LPFormFill ff = (LPFormFill) formFills.get(i);
					if (ff.ffid.equals(itemId)) { // found it
						Runnable fillTask = new FillFormTask(webView, ff);
						if (!ff.pwprotect && !needsPasswordPrompt())
							fillTask.run();
						else
							requirePassword(fillTask, null, activity, activity
									.getHandler());
						handled = true;
						break;
					}
				}
			} else if (item.getGroupId() == LastPassConstants.LP_MENUGROUP_BASICAUTH
					&& basicAuthHandler != null) {
				// An account picked from the HTTP auth menu (addBasicAuthMenu) answers the pending
				// request and is remembered for its host and realm, as in handleHttpAuth.
				String itemId = Integer.toString(item.getItemId());
				for (int i = 0; i < accounts.size(); i++) {
					LPAccount account = (LPAccount) accounts.get(i);
					if (account.aid.equals(itemId)) {
						final LPAccount selected = account;
						final HttpAuthHandler authHandler = basicAuthHandler;
						// Handler and key are captured now because a later request may replace
						// basicAuthHandler and authHost before a password prompt finishes.
						final String key = authHost + "|" + authRealm;
						Runnable fillTask = new Runnable() {
							public void run() {
								LPAccount decrypted = lastPass.decrypt(selected);
								basicAuthUsernames.put(key, decrypted.username);
								basicAuthPasswords.put(key, decrypted.password);
								authHandler.proceed(decrypted.username, decrypted.password);
								// Cleared only if no newer request has taken its place in the
								// meantime.
								if (basicAuthHandler == authHandler)
									basicAuthHandler = null;
							}
						};
						if (!account.pwprotect && !needsPasswordPrompt())
							fillTask.run();
						else
							requirePassword(fillTask, null, activity, activity
									.getHandler());
						handled = true;
						break;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Offers only the basic_auth accounts that canFill returns for the parked request's host and
	 * realm; with no parked host the list is empty. When there is nothing to offer, a pending
	 * request is cancelled so the WebView is not left waiting.
	 */
	public static void addBasicAuthMenu(BaseBrowserActivity activity, ContextMenu menu,
			WebView view) {
		if (lastPass == null)
			initLastPass(activity);
		if (loggedIn && lastPass != null) {
			Vector v;
			if (authHost != null) {
				v = lastPass.canFill(authHost, authRealm);
			} else {
				v = new Vector();
			}

			// remove non-basicauth entries
			for (int i = v.size() - 1; i >= 0; i--) {
				// only list basic auth (alt password) stuff on the basic auth
				// menu
				if (!((LPAccount) v.elementAt(i)).basic_auth)
					v.removeElementAt(i);
			}

			if (v.size() == 0 && basicAuthHandler != null) {
				basicAuthHandler.cancel(); // must call back if an auth dialog
											// is pending
				basicAuthHandler = null;
			} else if (v.size() > 0) {
				menu.setHeaderTitle(BrowserStrings.browser_autofill);
				for (int i = 0; i < v.size(); i++) {
					LPAccount account = (LPAccount) v.get(i);
					String name = account.name;
					int id_int = Integer.parseInt(account.aid);
					menu.add(LastPassConstants.LP_MENUGROUP_BASICAUTH,
							id_int, 0, name);
				}
			}
		}
	}

	/**
	 * Cancels the parked request, but only while logged in.
	 */
	public static void cancelBasicAuth(BaseBrowserActivity activity, Menu menu) {
		if (lastPass == null)
			initLastPass(activity);
		if (loggedIn && lastPass != null) {
			if (basicAuthHandler != null) {
				basicAuthHandler.cancel(); // must call back if an auth dialog
											// is pending
				basicAuthHandler = null;
			}

		}
	}

	/**
	 * Acts only when logged in. task becomes the success action of a VerifyPasswordTask, so it
	 * runs only after the typed password verifies, and failureTask runs on a wrong password. The
	 * dialog's own failure action is ClearPasswordPromptTask.
	 */
	public static void requirePassword(Runnable task, Runnable failureTask,
			Context context, Handler handler) {
		if (loggedIn && lastPass != null) {
			requirePasswordInternal(new VerifyPasswordTask(context,
							failureTask, task), new ClearPasswordPromptTask(), context, handler, false);
		}
	}

	// force: true flag to ignore logged in
	private static void requirePasswordInternal(Runnable task,
			Runnable failureTask, Context context, Handler handler, boolean force) {
		if ((force || loggedIn) && lastPass != null) {
			passwordPrompting = true;
			unlockPending = true;
			handler.post(new ShowPasswordPromptTask(context,
					task, failureTask));
		}
	}

	/**
	 * Replaces any running Timer with a new one that fires SessionTimeoutTask after 900000 ms,
	 * that is fifteen minutes, so each call pushes the timeout back. Does nothing unless logged
	 * in.
	 */
	public static void startSessionTimer() {
		if (loggedIn && lastPass != null) {
			sessionTimedOut = false;
			cancelSessionTimer();
			sessionTimer = new Timer();
			// 15 mins
			sessionTimer.schedule(new SessionTimeoutTask(), 900000);
		}
	}

	/**
	 * Exceptions from Timer.cancel are swallowed, and the reference is dropped either way. Does
	 * nothing when logged out.
	 */
	public static void cancelSessionTimer() {
		if (loggedIn && lastPass != null) {
			if (sessionTimer != null) {
				try {
					sessionTimer.cancel();
				} catch (Throwable t) {
				}
			}
			sessionTimer = null;
		}
	}

	public static void refreshSites(BaseBrowserActivity activity) {
		if (lastPass == null)
			initLastPass(activity);
		if (loggedIn && lastPass != null) {
			lastPass.refreshSites();
		}
	}

	/**
	 * Returns false when logged out or while a prompt is pending, and true when unlockPending is
	 * false. With unlockPending true, the timer is cancelled: if sessionTimedOut was false, it is
	 * set true and false is returned, so the caller may proceed but must restart the timer, as the
	 * fill tasks and runWhenUnlocked do. If the timer had already fired, true is returned. For
	 * example, two calls with no restart between them give false and then true.
	 */
	public static boolean needsPasswordPrompt() {
		boolean prompt = false;

		if (loggedIn && lastPass != null) {
			if (!passwordPrompting) {
				if (!unlockPending)
					prompt = true;
				else {
					cancelSessionTimer();
					if (!sessionTimedOut)
						sessionTimedOut = true;
					else
						prompt = true;
				}
			}
		}
		return prompt;
	}

	/**
	 * Acts only when setPendingAccountId has left an id, and clears that id after one attempt. It
	 * fills that account if canFill lists it and it is neither never_autofill nor pwprotect;
	 * otherwise it fills the first such account. The fill may wait on a password prompt, and
	 * exceptions are swallowed.
	 */
	public static void autofillPage(BaseBrowserActivity activity,
			WebView webView) {
		if (lastPass == null)
			initLastPass(activity);
		if (loggedIn) {
			LastPassMobile mobile = lastPass;
			try {
				if (mobile != null && webView != null) {
					Vector allLogins = lastPass.canFill(webView);

					if (pendingAccountId != null) {
						boolean found = false;
						for (int i = 0; i < allLogins.size(); i++) {
							LPAccount login = (LPAccount) allLogins
									.elementAt(i);

							if (login.aid.equals(pendingAccountId)
									&& !login.never_autofill
									&& !login.pwprotect) {
								if (needsPasswordPrompt())
									requirePassword(new FillLoginTask(webView,
													login), null, activity, activity
													.getHandler());
								else
									(new FillLoginTask(webView, login)).run();
								found = true;
								break;
							}
						}
						pendingAccountId = null;
						if (!found) { // fill the first available one for this
										// site
							for (int i = 0; i < allLogins.size(); i++) {
								LPAccount login = (LPAccount) allLogins
										.elementAt(i);
								if (!login.never_autofill && !login.pwprotect) {
									if (needsPasswordPrompt())
										requirePassword(new FillLoginTask(
												webView, login), null, activity,
												activity.getHandler());
									else
										(new FillLoginTask(webView, login))
												.run();
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// used for basic authentication; true when the request was answered from the vault
	public static boolean handleHttpAuth(BaseBrowserActivity activity, WebView webView,
			HttpAuthHandler handler, String host, String realm) {
		// A first call with no client also starts a login. Because loggedIn is set only by
		// LoginCallback.loginResponse, this returns false and parks nothing until that has run.
		if (lastPass == null) {
			initLastPass(activity);
			login(activity, null);
		}
		if (loggedIn && lastPass != null) {
			// Only one request is tracked, so an older pending one is cancelled first.
			if (basicAuthHandler != null) {
				basicAuthHandler.cancel();
				basicAuthHandler = null;
			}

			// check for pending set account id
			if (pendingAccountId != null) {
				// The pending id answers the request only if it names a basic_auth account that
				// canFill lists; otherwise the id stays set and the cache is tried.
				Vector allLogins = lastPass.canFill(webView);
				if (pendingAccountId != null) {
					for (int i = 0; i < allLogins.size(); i++) {
						LPAccount login = (LPAccount) allLogins.elementAt(i);
						if (login.aid.equals(pendingAccountId)) {
							if (login.basic_auth) {
								login = lastPass.decrypt(login);
								String username = login.username;
								String password = login.password;
								// Remember this domain and realm so the user
								// isn't prompted again
								basicAuthUsernames.put(host + "|" + realm,
										username);
								basicAuthPasswords.put(host + "|" + realm,
										password);
								handler.proceed(username, password);
								pendingAccountId = null;
								return true;
							}
						}

					}
				}
			}

			// Check if we've previously assigned an username/password to the
			// domain/realm already; if we have it, there's no reason to
			// bother the user for it again
			String useName = (String) basicAuthUsernames.get(host + "|"
					+ realm);
			if (useName != null) {
				String usePass = (String) basicAuthPasswords.get(host + "|"
						+ realm);
				if (usePass != null) {
					// When the handler refuses stored credentials, the cached pair is dropped and
					// the request falls through to be parked.
					if (handler.useHttpAuthUsernamePassword()) {
						handler.proceed(useName, usePass);
						return true;
					} else {
						// Remove any stored passwords for this host/realm
						basicAuthUsernames.remove(host + "|" + realm);
						basicAuthPasswords.remove(host + "|" + realm);
					}
				}
			}

			// Parked for addBasicAuthMenu and onAutofillItemSelected; returning false tells the
			// caller the request is still open.
			basicAuthHandler = handler;
			authHost = host;
			authRealm = realm;
		}
		return false;
	}

	/**
	 * Returns null when no client exists.
	 */
	public static LPAccount decryptAccount(LPAccount account) {
		if (lastPass != null)
			return lastPass.decrypt(account);
		else
			return null;
	}

	/**
	 * Builds the trusted-device label as the manufacturer joined to the line-1 number, so
	 * manufacturer M and number N give "M-N". If the number is null or empty, or the lookup
	 * throws, the model is used instead.
	 */
	private static String getTrustedLabel(Context context) {
		String phoneNumber = null;
		try {
			TelephonyManager tmgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tmgr != null) {
				phoneNumber = tmgr.getLine1Number();
			}
		} catch (Exception e) {
		}
		if (phoneNumber != null && phoneNumber.length() > 0) {
			phoneNumber = Build.MANUFACTURER + "-" + phoneNumber;
		} else {
			phoneNumber = Build.MANUFACTURER + "-" + Build.MODEL;
		}
		SecureLog.debug("getTrustedLabel: " + phoneNumber);
		return phoneNumber;
	}
}
