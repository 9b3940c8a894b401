package com.obdator.engine.monitor;

import android.content.Context;

/**
 * Receives top-package changes. isEnabled is polled every cycle, and when true the monitor polls
 * every 1000 ms.
 */
public interface ForegroundListener
{
    void onForegroundChanged(Context context, String packageName);
    boolean isEnabled(Context context);
}
