/*
 * Implements the CloudEngine licensing operations by forwarding each one to a StradaClient
 * obtained for the stored keycode. Results and Strada exceptions are translated into the
 * WRLicenseManager exception family. initialize must run first, since it sets the context, version
 * string and LicenseStore that the other methods read. Activation compares the store's keycode,
 * its OEM parent keycode and its last-update time to decide whether a license check is needed,
 * stores the response, then calls itself once more with a forced delay. The lookup, scan,
 * device-info and header methods return null or false instead of throwing.
 */
package com.obdator.engine.common.strada;

import android.content.Context;

import com.obdator.engine.common.CloudEngine;
import com.obdator.engine.common.CloudObjects.EulaResponse;
import com.obdator.engine.common.CloudObjects.LookupResponse;
import com.obdator.engine.common.CloudObjects.ScannableApp;
import com.obdator.engine.common.LicenseBase;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerInvalidKeycode;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLicenseCheckAuthFailure;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkNotConnected;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;
import com.obdator.engine.common.Logger;

import java.util.Map;

public class UberLicenseManager extends CloudEngine {

	/**
	 * These three fields are set only in initialize; the methods below use them without null
	 * checks.
	 */
	private String appVersionString;
	private Context context;
	private LicenseStore licenseStore;
	/**
	 * Strips dashes so that AB-CD-EF matches a stored ABCDEF, then chooses which keycode to
	 * activate. A keycode equal to the stored one (case ignored) is skipped when the delay is
	 * Long.MAX_VALUE or the store was updated within keycodeValidDelayMs. A keycode equal to the
	 * OEM parent is skipped when the store is fresh. Any other keycode clears the OEM parent and
	 * is activated.
	 */
	@Override
	protected void activate(String keycode, String userName, String passwordHash, long keycodeValidDelayMs)
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure,
            WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
		if(null == keycode) {
			keycode = "";
		} else {
            keycode = keycode.replace("-", "");
        }
		String currentKeyCode = licenseStore.getKeycode();
		if(keycode.equalsIgnoreCase(currentKeyCode)) {
			if(keycodeValidDelayMs == Long.MAX_VALUE || licenseStore.isLastUpdatedWithin(keycodeValidDelayMs)) {
				// Same keycode and either the forced follow-up call or config is not stale.
				// - nothing to do.
				return;
			}
			currentKeyCode = keycode;
		} else if(keycode.equalsIgnoreCase(licenseStore.getOemParentKeycode())) {
			// With a keycode stored and a stale store, currentKeyCode keeps the stored value, so
			// the stored keycode is refreshed rather than the parent.
			if(null != currentKeyCode) {
				if(licenseStore.isLastUpdatedWithin(keycodeValidDelayMs)) {
					// Keycode was set to oem parent.
					// - now setting current active keycode to oem parent - nothing to do!
					return;
				}
			} else {
				currentKeyCode = keycode;
			}
		} else {
			licenseStore.clearOemParentKeycode();
			currentKeyCode = keycode;
		}
		// If activation throws, the exception leaves here and the follow-up is skipped. The
		// follow-up passes Long.MAX_VALUE, so it returns at once whenever the store now holds
		// currentKeyCode.
		activateKeycode(currentKeyCode, userName, passwordHash);

		// Follow up with a forced refresh for the activated keycode
		activate(currentKeyCode, null, null, Long.MAX_VALUE);
	}
	
	/**
	 * The specific Strada exceptions are caught before the catch-all, and the licence manager
	 * exceptions thrown while storing the response pass as they are. Anything else becomes
	 * WRLicenseManagerUnexpectedError.
	 */
	private void activateKeycode(String keycode, String userNameHash, String passwordHash) 
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure,
            WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
		// The server reply is wrapped in a LicenseResponse, whose store writes it for this keycode
		// through the LicenseStore.
		try {
			StradaClient smc = StradaClient.getInstance(this.context, keycode, this.appVersionString, false, false);
			new LicenseResponse(smc.checkLicense(userNameHash, passwordHash))
                    .store(this.context, keycode, this.licenseStore);
		} catch (StradaKeycodeException e) {
			throw new WRLicenseManagerInvalidKeycode(e);
		} catch (StradaConnectionException e) {
            throw new WRLicenseManagerNetworkNotConnected(e);
        } catch (StradaNetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (StradaAuthException e) {
            throw new WRLicenseManagerLicenseCheckAuthFailure(e);
		} catch (WRLicenseManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new WRLicenseManagerUnexpectedError(e);
		}
	}

	@Override
	protected void initialize(Context appContext, String versionString) {
		// The application context is kept instead of the caller's, so a shorter-lived context such
		// as an Activity is not retained.
		this.context = appContext.getApplicationContext();
		this.appVersionString = versionString;
		this.licenseStore = LicenseStore.getInstance(appContext);
	}

	/**
	 * Creates the portal account, and status 0 returns true. Any other status throws: a login
	 * failure when the message contains URFM304, otherwise an unexpected error quoting both
	 * values, such as Unexpected: 5 Bad request. Auth exceptions from the client also count as
	 * login failures here.
	 */
	@Override
	protected boolean login(String userName, String passwordHash, String verifyPasswordHash,
            boolean isAgreeEAEnabled)
			throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLoginFailed,
			WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
		try {
			StradaClient smc = StradaClient.getInstance(this.context, licenseStore.getKeycode(),
                    this.appVersionString, false, false);
			ApiResult apiResult = smc.createAccount(userName, passwordHash, verifyPasswordHash, isAgreeEAEnabled);
			if(apiResult.status == 0) {
				return true;
			}
			Logger.logWarning("Error from strada/uber portal creating account: " + apiResult.message);
			if(apiResult.message.contains("URFM304")) {
				throw new WRLicenseManagerLoginFailed(apiResult.message);
			}
			throw new WRLicenseManagerUnexpectedError("Unexpected: " + apiResult.status +
                " " + apiResult.message);
		} catch (StradaKeycodeException e) {
			throw new WRLicenseManagerInvalidKeycode(e);
		} catch (StradaConnectionException e) {
            throw new WRLicenseManagerNetworkNotConnected(e);
        } catch (StradaNetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (StradaAuthException e) {
            throw new WRLicenseManagerLoginFailed(e);
        } catch (WRLicenseManagerLoginFailed e) {
			throw e;
		} catch (WRLicenseManagerUnexpectedError e) {
			throw e;
		} catch (Exception e) {
			throw new WRLicenseManagerUnexpectedError(e);
		}
	}

	/**
	 * Verifies the account. Unlike login, every non-zero status becomes a login failure, and a
	 * keycode exception has no mapping of its own, so it reaches the catch-all as an unexpected
	 * error.
	 */
	@Override
	protected boolean updateSetting(String userName, String passwordHash, boolean isAgreeEAEnabled) 
            throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLoginFailed, 
            WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
		try {
			StradaClient smc = StradaClient.getInstance(this.context, licenseStore.getKeycode(),
                    this.appVersionString, false, false);
			ApiResult apiResult = smc.verifyAccount(userName, passwordHash, isAgreeEAEnabled);
			if(apiResult.status == 0) {
				return true;
			}
			Logger.logWarning("Error from strada/uber portal verifying account: " + apiResult.message);
            throw new WRLicenseManagerLoginFailed(apiResult.message);
        } catch (StradaConnectionException e) {
            throw new WRLicenseManagerNetworkNotConnected(e);
        } catch (StradaNetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (StradaAuthException e) {
            throw new WRLicenseManagerLoginFailed(e);
        } catch (WRLicenseManagerLoginFailed e) {
			throw e;
		} catch (Exception e) {
			throw new WRLicenseManagerUnexpectedError(e);
		}
	}

	/**
	 * Success here is status 1, not the 0 the other calls use; any other status returns false
	 * rather than throwing.
	 */
	@Override
	protected boolean registerLicense(String typeTag, int licenseCount, String serialNumber, long apiTimeout)
			throws WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
		try {
			StradaClient smc = StradaClient.getInstance(this.context, licenseStore.getKeycode(),
                    this.appVersionString, false, false);
			ApiResult result = smc.orderNotification(typeTag, licenseCount, serialNumber, apiTimeout);
			return (result.status == 1);
		} catch (StradaConnectionException e) {
			throw new WRLicenseManagerNetworkNotConnected(e);
		} catch (StradaNetworkException e) {
			throw new WRLicenseManagerNetworkError(e);
		} catch (Exception e) {
			throw new WRLicenseManagerUnexpectedError(e);
		}
	}

	/**
	 * skipCache is passed as the last getInstance argument, and the result is the client's license
	 * renew URL.
	 */
	@Override
	protected String getLicenseKey(boolean skipCache)
			throws WRLicenseManagerInvalidKeycode, WRLicenseManagerNetworkError,
			WRLicenseManagerUnexpectedError {
		try {
			StradaClient smc = StradaClient.getInstance(this.context, licenseStore.getKeycode(),
                    this.appVersionString, false, skipCache);
			return smc.getLicenseRenewUrl();
		} catch (StradaKeycodeException e) {
			throw new WRLicenseManagerInvalidKeycode(e);
		} catch (StradaConnectionException e) {
			throw new WRLicenseManagerNetworkNotConnected(e);
		} catch (StradaNetworkException e) {
			throw new WRLicenseManagerNetworkError(e);
		} catch (Exception e) {
			throw new WRLicenseManagerUnexpectedError(e);
		}
	}

	/**
	 * Returns the client's acceptEula response for transId, with exceptions mapped as in
	 * activateKeycode.
	 */
	@Override
	protected EulaResponse fetchEula(int transId)
			throws WRLicenseManagerInvalidKeycode, WRLicenseManagerLicenseCheckAuthFailure,
			WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
		try {
			StradaClient smc = StradaClient.getInstance(this.context, licenseStore.getKeycode(),
                    this.appVersionString, false, false);
			return smc.acceptEula(transId);
		} catch (StradaKeycodeException e) {
            throw new WRLicenseManagerInvalidKeycode(e);
        } catch (StradaAuthException e) {
            throw new WRLicenseManagerLicenseCheckAuthFailure(e);
        } catch (StradaConnectionException e) {
            throw new WRLicenseManagerNetworkNotConnected(e);
        } catch (StradaNetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
	}

	/**
	 * Runs the account update on the calling thread, which can block for the whole retry window in
	 * UberAccountUpdater.
	 */
	@Override
	protected void setTestMode(boolean uberTestMode) {
		UberAccountUpdater.update(context, appVersionString, licenseStore, uberTestMode);
	}

	/**
	 * Needs a non-empty stored keycode and passes true as the fourth getInstance argument. With no
	 * keycode, or on any exception, it returns null, so callers must treat null as no result.
	 */
	@Override
	protected LookupResponse lookupUrls(final String[] lookupPaths, boolean forceScan, String affiliateCode) {
		try {
			String keycode = licenseStore.getKeycode();
			if((null != keycode) && (keycode.length() > 0)) {
				StradaClient smc = StradaClient.getInstance(this.context, keycode, this.appVersionString, true, false);
				return smc.lookupApps(lookupPaths, forceScan, affiliateCode);
			}
		} catch(Exception ex) {}
		return null;
	}

	@Override
	protected LookupResponse lookupApps(final ScannableApp[] lookupPaths, boolean forceScan) {
		try {
			String keycode = licenseStore.getKeycode();
			if((null != keycode) && (keycode.length() > 0)) {
				StradaClient smc = StradaClient.getInstance(this.context, keycode, this.appVersionString, true, false);
				return smc.scanApps(lookupPaths, forceScan);
			}
		} catch(Exception ex) {}
		return null;
	}

	/**
	 * Returns true only for status 0. A non-zero status is logged, while a missing keycode or an
	 * exception returns false silently.
	 */
	@Override
	protected boolean checkKey(String uniqueDeviceId) {
		try {
			String keycode = licenseStore.getKeycode();
			if((null != keycode) && (keycode.length() > 0)) {
				StradaClient smc = StradaClient.getInstance(this.context, keycode, this.appVersionString, true, false);
				ApiResult result = smc.sendDeviceInfo(uniqueDeviceId);
				if(result.status == 0) {
					return true;
				}
				Logger.logWarning("Error from strada sending device info: " + result.message);
			}
		} catch(Exception ex) {}
		return false;
	}

	/**
	 * Returns the client's drained response headers, or null under the same conditions as
	 * lookupUrls.
	 */
	@Override
	protected Map loadEntries() {
		try {
			String keycode = licenseStore.getKeycode();
			if((null != keycode) && (keycode.length() > 0)) {
				StradaClient smc = StradaClient.getInstance(this.context, keycode, this.appVersionString, true, false);
				return smc.drainResponseHeaders();
			}
		} catch(Exception ex) {}
		return null;
	}

	/**
	 * Returns StradaClient's base URL; setDeviceKey below passes its argument to
	 * StradaClient.setHost.
	 */
	@Override
	protected String getDeviceKey() {
		return StradaClient.getBaseUrl();
	}

	@Override
	protected void setDeviceKey(String scopeName) {
		StradaClient.setHost(scopeName);
	}

	/**
	 * Hands out the same LicenseStore instance this engine uses, not a copy.
	 */
	@Override
	protected LicenseBase getSettings() {
		return licenseStore;
	}

}
