package com.obdator.engine.common;

import android.content.Context;
import android.content.Intent;

// Callback for system events classified by SystemEventReceiver.
public interface SystemEventListener {
    /**
     * Called with the listener list locked; throwing gets the listener removed.
     */
    public void onSystemEvent(Context context, SystemEvent event, Intent intent);
}
