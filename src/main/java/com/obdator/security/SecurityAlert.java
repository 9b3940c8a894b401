/*
 * Holds one alert slot: its on/off flag, the id the portal assigned (-1 until then), the
 * description, the critical flag and extra parameters. Every accessor synchronizes on the
 * instance, so the id can be read and set from different threads. Only the flag and the id survive
 * a save and reload.
 */
package com.obdator.security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SecurityAlert {
	private boolean value = false;
	private int typeId = -1;
	private int alertId = -1;
	private String description = null;
	private boolean critical = false;
	private JSONArray additionalParameters = null;
	
	public SecurityAlert(int typeId, boolean value) {
		this.value = value;
		this.typeId = typeId;
		// Slot 0 is always marked critical, both on construction and on load.
		if (this.typeId == 0)
			this.critical = true;
	}
	
	public synchronized void setAlertId(int alertId) {
		this.alertId = alertId;
	}
	
	public synchronized int getAlertId() {
		return this.alertId;
	}
	
	public synchronized void setValue(boolean value) {
		this.value = value;
	}
	
	public synchronized Boolean getValue() {
		return this.value;
	}
	
	public synchronized void setDescription(String description) {
		this.description = description;
	}
	
	public synchronized String getDescription() {
		return this.description;
	}
	
	/**
	 * Shifts the slot to the portal's 1-based type id, so slot 9 is sent as 10.
	 */
	public synchronized int getTypeId() {
		return typeId + 1;
	}
	
	public synchronized void setAdditionalParameters(JSONArray parameters) {
		this.additionalParameters = parameters;
	}
	
	public synchronized JSONArray getAdditionalParameters() {
		// Null parameters are returned as an empty array, so messages always carry an array.
		return this.additionalParameters == null ? new JSONArray() : this.additionalParameters;
	}
	
	public synchronized void setCritical(boolean critical) {
		this.critical = critical;
	}
	
	public synchronized boolean isCritical() {
		return this.critical;
	}
	
	/**
	 * A missing key throws partway through, and fields read before it keep their new values. For
	 * example, an entry with "value" but no "alertId" updates only the flag.
	 */
	public synchronized void fromJson(int typeId, JSONObject item) {
		if (item != null) {
			try {
				this.typeId = typeId;
				this.value = item.getBoolean("value");
				this.alertId = item.getInt("alertId");
				if (this.typeId == 0)
					this.critical = true;
			} catch (JSONException e) {
				Logger.error("fromJSON - JSONException: ", e);
			}
		}
	}
	
	public synchronized JSONObject toJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("value", this.value);
			result.put("alertId", this.alertId);
		} catch (JSONException e) {
			Logger.error("toJSON - JSONException: ", e);
			result = null;
		}
		return result;
	}
}
