/*
 * Collects account columns into one JSON object. Each onKeyValue call from a row reader copies the
 * value of an "email", "name" or "type" column under the same key, and any other column is
 * ignored.
 */
package com.obdator.engine.cache;

import com.obdator.engine.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountInfoJson extends JSONObject implements KeyValueCallback
{
    @Override
	public void onKeyValue(String key, String data)
    {
		try
		{
			// Each call handles one column, and put replaces an existing key, so when several
			// account rows are read, later rows overwrite the values from earlier ones.
			switch (key)
			{
				case "email":
					putEmail(data);
					break;
				case "name":
					putName(data);
					break;
				case "type":
					putType(data);
					break;
			}
		}
		catch (JSONException e)
		{
			Logger.e(String.format("JSONException occurred while storing device account info."
							  + " Column name: %s,"
							  + " Column data: %s,"
							  + " Exception: %s",
						  	  key, data, e.getMessage()));
		}
    }

	private void putEmail(String data) throws JSONException
	{
		put("email", data);
	}

	private void putName(String data) throws JSONException
	{
		put("name", data);
	}

	private void putType(String data) throws JSONException
	{
		put("type", data);
	}
}
