package com.obdator.security;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the command poll service when run.
 */
class CommandPollRunnable implements Runnable {
	final CommandPollReceiver receiver;
	final Context context;
	
	CommandPollRunnable(CommandPollReceiver r, Context c) {
		receiver = r;
		context = c;
	}
	
	@Override
	public void run() {
		// Explicit, as service intents must be from API 21; ScanService dispatches on the action.
		context.startService(new Intent("ACTION_COMMAND_POLL").setClass(context, ScanService.class));
	}
}
