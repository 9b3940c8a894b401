/*
 * Wraps one portal request: its JSON body, a numeric type that getApiType maps to an API name, the
 * row id of its record in the portal table, and flags for queued, in progress and batched. Flag
 * setters write the combined state back through saveState, keyed by the row id. Alert messages
 * also carry the SecurityAlert looked up from alertTypeId, and the setting checks compare the
 * params of two bodies.
 */
package com.obdator.security;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class MobilePortalMessage
{
    private JSONObject          json = null;
    private JSONObject          params = null;
    private boolean     queued = false;
    private boolean     inProgress = false;
    private boolean     batched = false;
    private SecurityAlert alert = null;
    private int     type = -1;
    private long rowId = -1;
    
    public MobilePortalMessage(Context ctx, int type, JSONObject json) {
		this.type = type;
    	this.json = json;
    	
    	if (this.json != null)
    	{
    		try {
    			// Stamping the type into the body lets loadQueue rebuild the message from
    			// persisted JSON through its "type" key.
    			json.put("type", type);
    		}
    		catch (JSONException e) {
    			// won't happen
    		}
    	}
    	if ((type == 2) || type == 3) {
    		try {
    			JSONObject params = json.getJSONObject("params");
    			// alertTypeId is offset by one, so an alertTypeId of 3 looks up alert 2; a missing
    			// params or alertTypeId leaves alert null.
    			int alertId = params.getInt("alertTypeId") - 1;
    			setAlert(AlertManager.getAlert(ctx, alertId));
    		}
    		catch (JSONException exc) {
    		}
    	}

    }
	
	public MobilePortalMessage(Context ctx, int type, JSONObject json, int rowId)
	{
		// Used when rebuilding a message from a stored row, so later state writes target that row
		// rather than -1.
		this.rowId = rowId;
		this.type = type;
		this.json = json;
		
		if (json != null)
		{
			try {
				json.put("type", type);
			}
			catch (JSONException e) {
				// won't happen
			}
		}
    	if ((type == 2) || type == 3) {
    		try {
    			JSONObject params = json.getJSONObject("params");
    			int alertId = params.getInt("alertTypeId") - 1;
    			setAlert(AlertManager.getAlert(ctx, alertId));
    		}
    		catch (JSONException exc) {
    		}
    	}
	}

	public int getType() { return this.type; }
	public Long getRowId() { return rowId; }
	public void setRowId(long value) {rowId = value;}
	
	public String getApiType() {
		String type = "";
		switch (this.type) {
			case 0:
				type = "setting-changed";
				break;
			case 1:
				type = "add-activity";
				break;
			case 2:
				type = "add-alert";
				break;
			case 3:
				type = "remove-alert";
				break;
			case 4:
				type = "update-keycode";
				break;
			case 5:
				type = "remove-all-alert";
				break;
			case 6:
				type = "update-gcm-registration";
				break;
			case 7:
				type = "send-batch";
				break;
			case 8:
				type = "acknowledge-command";
				break;
			case 9:
				type = "locate-response";
				break;
			case 10:
				type = "retrieve-command-queue";
				break;
			case 11:
				type = "device-check-in";
				break;
            default:
                type = "";

		}
		
		return type;				
	}
	
	public JSONObject getJson() { 
		return json; 
	}
	
	public String getPostString() {
		return json == null ? null : json.toString();
	}

	public synchronized void setParams(JSONObject params) {
		this.params = params;
	}
	public synchronized JSONObject getParams() {
		return params;
	}
	
	public synchronized void setInProgress(boolean value) {
		inProgress = value;
		// Batch messages (type 7) keep rowId at -1, so only single messages write their state
		// here.
		if (type != 7) {
			saveState();
		}
	}
	public synchronized boolean isInProgress() {
		return inProgress;
	}
	
	public synchronized void setQueued(boolean value) {
		queued = value;
		if (type != 7) {
			saveState();			
		}
	}
	public synchronized boolean isQueued() {
		return queued;
	}
	
	public synchronized void markBatched(boolean value)
	{
		// Batching also marks the message in progress, and this write happens for every type, so
		// the state goes out as processing 2 and batched 1 in one call.
		inProgress = value;
		batched = value;
		saveState();
	}
	
	public synchronized boolean isBatched() {
		return batched;
	}
	
	private void saveState() {
		// Processing is encoded as 2 for in progress, 1 for queued and 0 for idle, with in
		// progress taking priority; the store uses the same codes on insert.
		int processing = 0;
	
		if (isInProgress())
			processing = 2;
		else if (isQueued())
			processing = 1;

		int batched = 0;
		if (isBatched())
			batched = 1;
		
		MobilePortalMessages.updateQueueItem(rowId,
						batched,
						processing);		
	}
	
	public synchronized void resetState(MobilePortalMessageStore portalMessages)
	{
		batched = false;
		inProgress = queued = false;
		
		saveState();
	}

	public synchronized void setAlert(SecurityAlert value) {
		alert = value;
	}
	public synchronized SecurityAlert getAlert() {
		return alert;
	}
	
	public synchronized boolean isDuplicateSetting(JSONObject newSetting)
	{
		boolean result = false;
		try {
		JSONObject newParams = newSetting.getJSONObject("params");
		JSONObject existingParams = this.json.getJSONObject("params");

		// A duplicate needs the same settingId and the same newSettingValue in string form, so 1
		// and "1" match; a missing key in either body makes the result false.
		if (newParams.getInt("settingId") == existingParams.getInt("settingId"))
		{
			// next check value
			if(newParams.get("newSettingValue").toString().equals(existingParams.get("newSettingValue").toString()))
			   return true;
		}
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "isDuplicateSettingChange - JSONException: " + e.getMessage());
			return false;
		}
		
		return result;
	}

	public synchronized boolean isContradictorySetting(JSONObject newSetting)
	{
		boolean result = false;
		try {
		JSONObject newParams = newSetting.getJSONObject("params");
		JSONObject existingParams = this.json.getJSONObject("params");

		// The reverse test: same settingId but a different value, such as setting 5 changing from
		// true to false.
		if (newParams.getInt("settingId") == existingParams.getInt("settingId"))
		{
			// next check value
			if(!newParams.get("newSettingValue").toString().equals(existingParams.get("newSettingValue").toString()))
			   return true;
		}
		} catch (JSONException e) {
			Logger.error("WebrootSecurity", "isContradictorySettingChange - JSONException: " + e.getMessage());
			return false;
		}
		
		return result;
	}

	
	public synchronized boolean prepare() {
		if (type == 3)
		{
			SecurityAlert alert = getAlert();
			try {
				JSONObject jobj1 = getJson().getJSONObject("params");
				try {
					if (alert.getAlertId() != -1) {
						// only send the alertId when one has been assigned
						jobj1.put("alertId", alert.getAlertId());
					}
				}
				catch (JSONException e) {
					
				}
			}
			catch (JSONException exc) {
				// no params object
			}
		}

		// prepare returns true on every path, so a stored row fails validation only when its JSON
		// does not parse.
		return true;
	}
}
