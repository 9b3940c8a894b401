/*
 * Builds a JSON object from key/value callbacks: onKeyValue maps each recognized key to one JSON
 * field through a private setter that calls put. Unrecognized keys are ignored. A JSONException
 * from put is logged verbosely and dropped, so later keys are still stored.
 */
package com.obdator.engine.cache;

import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.engine.common.Logger;

final class TelephonyInfoJson extends JSONObject implements KeyValueCallback {
	
	@Override
	public void onKeyValue(final String key, final String data) {
		
		try {
			switch (key)
			{
			// Flag keys are parsed as integers and stored as true only for 1; for example, "1"
			// gives true, while "0" or "2" gives false. Non-numeric text makes parseInt throw
			// NumberFormatException, which the JSONException handler does not catch.
			case "enabled":			setEnabled(Integer.parseInt(data) == 1); break;
			case "simpresent":		setSimPresent(Integer.parseInt(data) == 1); break;
			// Text values are stored as given, and a repeated key overwrites the earlier value
			// because put replaces an existing name.
			case "phonenumber":		setPhoneNumber(data); break;
			case "countrycode":		setCountryCode(data); break;
			case "gsmenabled":		setGsmEnabled(Integer.parseInt(data) == 1); break;
			case "phonetype":		setPhoneType(data); break;
			case "simserialno":		setSimSerialNumber(data); break;
			case "deviceid":		setDeviceId(data); break;
			case "deviceswversion":	setDeviceSoftwareVersion(data); break;
			case "nwoperatorname": 	setNetworkOperatorName(data); break;
			case "nwtype": 			setNetworkType(data); break;
			}
		} catch (JSONException e) {
			Logger.logVerbose(String.format(
					"JSONException occurred while storing telephony info. Column name: %s, Column data: %s, Exception: %s",
					key, data, e.getMessage()));
		}
	}
	
	private void setEnabled(final boolean val) throws JSONException {
		put("is_enabled", val);
	}
	
	private void setSimPresent(final boolean val) throws JSONException {
		put("is_sim_present", val);
	}
	
	private void setPhoneNumber(final String val) throws JSONException {
		put("phone_number", val);
	}
	
	private void setCountryCode(final String val) throws JSONException {
		put("country_code", val);
	}
	
	private void setGsmEnabled(final boolean val) throws JSONException {
		put("is_gsm_enabled", val);
	}
	
	private void setPhoneType(final String val) throws JSONException {
		put("phone_type", val);
	}
	
	private void setSimSerialNumber(final String val) throws JSONException {
		put("sim_serial_number", val);
	}
	
	private void setDeviceId(final String val) throws JSONException {
		put("device_id", val);
	}
	
	private void setDeviceSoftwareVersion(final String val) throws JSONException {
		put("device_software_version", val);
	}
	
	private void setNetworkOperatorName(final String val) throws JSONException {
		put("network_operator_name", val);
	}
	
	private void setNetworkType(final String val) throws JSONException {
		put("network_type", val);
	}
}
