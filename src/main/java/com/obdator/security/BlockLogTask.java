package com.obdator.security;

import android.content.Context;
import android.content.Intent;

import com.obdator.security.complete.R;

import java.util.Date;
import java.util.HashMap;

/**
 * Logs a call PhoneStateReceiver blocked, off the receiver's thread: params are the number and
 * "Success" or "Failure". The entry (type 2, a call) carries the block list name when it differs
 * from the number; a notification leads to the block log.
 */
class BlockLogTask extends BackgroundTask<String, Void, String> {

	final PhoneStateReceiver receiver;
	private final Context context;

	BlockLogTask(PhoneStateReceiver receiver) {
		this.receiver = receiver;
		this.context = receiver.context;
	}

	@Override
	protected String doInBackground(String... params) {
		String number = params[0];
		String result = params.length > 1 ? params[1] : "";
		String name = "";
		if (number != null && number.length() > 0) {
			int index = BlockListStore.findEntryIndex(context, number);
			if (index >= 0) {
				name = BlockListStore.getEntryName(context, index);
				if (name == null || name.equals(number) || name.compareTo("Unknown") == 0) {
					name = "";
				}
			}
		}
		BlockLogStore.addEntry(context, 2, new Date().getTime(), number, name, "");
		Logger.debug("ShieldApp", "Blocked call logged: " + number + " (" + result + ")");

		HashMap<String, String> params2 = new HashMap<String, String>();
		params2.put("result", result);
		AnalyticsReceiver.logFlurryEvent(context, "Call Blocking: Call Blocked", params2);
		return name.length() > 0 ? name : number;
	}

	@Override
	protected void onPostExecute(String caller) {
		super.onPostExecute(caller);
		String who = (caller == null || caller.length() == 0) ? context.getString(R.string.unknown) : caller;
		NotificationHelper.showNotification(context, R.drawable.icon_info,
				String.format(context.getString(R.string.phone_receiver_call_blocked_title), who),
				String.format(context.getString(R.string.phone_receiver_call_blocked_body), who),
				new Intent(context, BlockLogActivity.class));
	}
}
