/*
 * Builds one JSON report of the device from four provider tables. The constructor queries each
 * table and feeds every column of every row to that table's collector object. toString attaches
 * the four collectors under account_info, build_info, os_info and telephony_info, then serialises
 * the whole. Rows are read only once, at construction, so later toString calls reuse the same
 * collected values.
 */
package com.obdator.engine.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obdator.engine.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoJson extends JSONObject
{
	private AccountInfoJson accountInfo = new AccountInfoJson();
	private BuildInfoJson buildInfo = new BuildInfoJson();
	private OsInfoJson osInfo = new OsInfoJson();
	private TelephonyInfoJson telephonyInfo = new TelephonyInfoJson();

	public DeviceInfoJson(Context context)
	{
		// add cursor columns to their respective JSON objects
		addProviderColumns(context);
	}

	private void addProviderColumns(Context context)
	{
		// query the provider's data from each table and loop through the columns
		readProviderRows(context, AccountsTable.contentUri, accountInfo);
		readProviderRows(context, BuildTable.contentUri, buildInfo);
		readProviderRows(context, OsTable.contentUri, osInfo);
		readProviderRows(context, TelephonyTable.contentUri, telephonyInfo);
	}

	private void readProviderRows(Context context, Uri tableUri, KeyValueCallback obj)
	{
		// A null cursor skips the table, leaving its collector empty; toString still adds that
		// collector under its key.
		final Cursor cursor = new AppInfoProvider(context).queryProjection(tableUri, null);

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				for (int i = 0; i < cursor.getColumnCount(); i++)
				{
					// Values are passed as text from getString, which is why collectors such as
					// OsInfoJson parse counts and flags themselves; each row's columns go through
					// the same collector.
					obj.onKeyValue(cursor.getColumnName(i), cursor.getString(i));
				}
			}

			cursor.close();
		}
	}

	@Override
	public String toString()
	{
		try
		{
			// Each put sits in its own try so one failure does not block the other sections.
			// Because put replaces the key, repeated toString calls overwrite rather than
			// duplicate.
			put("account_info", accountInfo);
		}
		catch (JSONException e)
		{
			Logger.e("Failed to add account info to DeviceInfoJsonObject. Message: " + e.getMessage());
		}

		try
		{
			put("build_info", buildInfo);
		}
		catch (JSONException e)
		{
			Logger.e("Failed to add build info to DeviceInfoJsonObject. Message: " + e.getMessage());
		}

		try
		{
			put("os_info", osInfo);
		}
		catch (JSONException e)
		{
			Logger.e("Failed to add OS info to DeviceInfoJsonObject. Message: " + e.getMessage());
		}

		try
		{
			put("telephony_info", telephonyInfo);
		}
		catch (JSONException e)
		{
			Logger.e("Failed to add telephony info to DeviceInfoJsonObject. Message: " + e.getMessage());
		}

		return super.toString();
	}
}
