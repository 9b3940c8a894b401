/*
 * Builds a DeviceInfoJson from the context and sends it through CloudEngine.isUrlMalicious,
 * ignoring the result. AppScanner runs it on a new thread when the server sends
 * REQUEST_DEVICE_INFO.
 */
package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.cache.DeviceInfoJson;
import com.obdator.engine.common.CloudEngine;

class DeviceInfoUploader implements Runnable {

	final AppScanner owner;
	final Context context;

	DeviceInfoUploader(final AppScanner owner, final Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		DeviceInfoJson devInfo = new DeviceInfoJson(context);
		CloudEngine.isUrlMalicious(context, devInfo.toString());
	}
}
