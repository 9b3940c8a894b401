package com.obdator.security.browser;

import android.os.Build;
import android.view.View;

class ToolbarButton
{
	final ActivitySecureWebMain activity;

	View view;
	int width;
	int height;
	int legacyHeight;
	com.obdator.security.browser.controls.ToolbarItem control;

	ToolbarButton(ActivitySecureWebMain activity, View view, int width, int height, com.obdator.security.browser.controls.ToolbarItem control)
	{
		this.activity = activity;
		this.view = view;
		this.width = width;
		this.height = height;
		this.legacyHeight = height;
		this.control = control;
	}

	ToolbarButton(ActivitySecureWebMain activity, View view, int width, int height, int legacyHeight, com.obdator.security.browser.controls.ToolbarItem control)
	{
		this.activity = activity;
		this.view = view;
		this.width = width;
		this.height = height;
		this.legacyHeight = legacyHeight;
		this.control = control;
	}

	int getLayoutHeight()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return legacyHeight;
		else
			return height;
	}
}
