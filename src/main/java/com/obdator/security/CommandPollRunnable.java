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
		// Resolved by action string only, so the service must declare this action.
		context.startService(new Intent("ACTION_COMMAND_POLL"));
	}
}
