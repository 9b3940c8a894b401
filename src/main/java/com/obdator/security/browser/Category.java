/*
 * Holds one URL category's blocking setting: an id, a name string resource, a blocked flag and a
 * confidence threshold compared against a site's reputation. A record is built from explicit
 * values or from the JSON form that toJSON writes and fromJSON reads. shouldBlock combines the
 * flag with a reputation test whose direction depends on a preference that is read once and
 * cached.
 */
package com.obdator.security.browser;

import android.content.Context;

import com.obdator.security.browser.analytics.SecureLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

	/**
	 * -1 means the SOTI_CM preference has not been read yet. After the first read the cached value
	 * is used, so later changes to the preference are not seen.
	 */
	private static int sotiEnabled = -1;
	
	private int categoryId = 0;
	private int nameResId = -1;
	private Boolean blocked = false;
	private int confidence = 50;

	public Category(int nameResId, int categoryId, Boolean blocked, int confidence) {
		this.categoryId = categoryId;
		this.nameResId = nameResId;
		this.blocked = blocked;
		this.confidence = confidence;
	}

	public Category(JSONObject json) {
		fromJSON(json);
	}
	
	public Boolean isBlocked() {
		return blocked;
	}

	public int getConfidence() {
		return confidence;
	}
	
	/**
	 * Example with a blocked category of confidence 50: when SOTI_CM is 0 or unset, a reputation
	 * of 40 is blocked. When SOTI_CM is positive, 60 is blocked and 40 is not. An unblocked
	 * category never blocks.
	 */
	public boolean shouldBlock(Context context, int reputation){
		if (isSotiCmEnabled(context)) {
			return isBlocked() && reputation > getConfidence();
		} else {
			return isBlocked() && reputation <= getConfidence();
		}
	}
	
	private static boolean isSotiCmEnabled(Context context) {
		if (sotiEnabled < 0) {
			sotiEnabled = PreferenceStore.getInt(context, "SOTI_CM", 0);
		}
		
		return sotiEnabled > 0;
	}
	
	/**
	 * Returns null if any put fails. nameResId is not written because fromJSON derives it from the
	 * id.
	 */
	public JSONObject toJSON() {
		JSONObject json = null;
		try {
			json = new JSONObject();

			json.put("category", this.categoryId);
			json.put("blocked", this.blocked);
			json.put("confidence", this.confidence);
		} catch (JSONException e) {
			SecureLog.warn("Category.toJSON - JSONException: ", e);
			json = null;
		}
		
		return json;
	}
	
	/**
	 * If a key is missing or has the wrong type, fields read before it keep their new values and
	 * the rest keep their earlier ones. nameResId is recomputed from categoryId in every case,
	 * even for a null object.
	 */
	public void fromJSON( JSONObject jobj){
		if( jobj != null ){
			try {
				this.categoryId = jobj.getInt("category");
				this.blocked = jobj.getBoolean("blocked");
				this.confidence = jobj.getInt("confidence");
			} catch (JSONException e) {
				SecureLog.warn("Category.fromJSON - JSONException: ", e);
			}
		} 
		
		nameResId = CategoryManager.getNameResource(categoryId);
	}
}
