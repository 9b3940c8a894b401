/*
 * Gathers device build columns into a flat JSON object. A row reader calls onKeyValue once per
 * column. The ten recognised names, board through product, are stored under the same key. Any
 * other column, such as the table's _id, falls through the switch and is dropped. The filled
 * object is later nested under build_info in the combined device report.
 */
package com.obdator.engine.cache;

import com.obdator.engine.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class BuildInfoJson extends JSONObject implements KeyValueCallback
{
    @Override
	public void onKeyValue(String key, String data)
    {
		try
		{
			// Case labels must match the column names the provider returns; a renamed column no
			// longer matches any case, and its value is skipped without any error.
			switch (key)
			{
				case "board":
					putBoard(data);
					break;
        		case "bootloader":
        			putBootloader(data);
        			break;
                case "brand":
					putBrand(data);
					break;
                case "device":
					putDevice(data);
					break;
                case "display":
					putDisplay(data);
					break;
                case "hardware":
					putHardware(data);
					break;
                case "id":
					putId(data);
					break;
                case "manufacturer":
					putManufacturer(data);
					break;
                case "model":
					putModel(data);
					break;
                case "product":
					putProduct(data);
					break;
			}
		}
		catch (JSONException e)
		{
			// The exception is caught per column, so a failed put is logged with its column name
			// and value, and the caller can go on passing the remaining columns.
			Logger.e(String.format("JSONException occurred while storing device build info."
							  + " Column name: %s,"
							  + " Column data: %s,"
							  + " Exception: %s",
						  	  key, data, e.getMessage()));
		}
    }

	private void putBoard(String data) throws JSONException
	{
		put("board", data);
	}

	private void putBootloader(String data) throws JSONException
	{
		put("bootloader", data);
	}

	private void putBrand(String data) throws JSONException
	{
		put("brand", data);
	}

	private void putDevice(String data) throws JSONException
	{
		put("device", data);
	}

	private void putDisplay(String data) throws JSONException
	{
		put("display", data);
	}

	private void putHardware(String data) throws JSONException
	{
		put("hardware", data);
	}

	private void putId(String data) throws JSONException
	{
		put("id", data);
	}

	private void putManufacturer(String data) throws JSONException
	{
		put("manufacturer", data);
	}

	private void putModel(String data) throws JSONException
	{
		put("model", data);
	}

	private void putProduct(String data) throws JSONException
	{
		put("product", data);
	}
}
