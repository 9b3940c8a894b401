/*
 * A Handler whose dispatch catches WindowManager.BadTokenException from any message and logs it as
 * a warning. Adding a window with a stale token then does not crash the looper thread, while other
 * exceptions still propagate.
 */
package com.obdator.security.browser;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.obdator.security.browser.analytics.SecureLog;

/**
* Handler that logs and ignores BadTokenException while dispatching messages.
*
*/
public class SafeHandler extends Handler {
    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            SecureLog.warn("BadTokenException ", e);
        }
    }
}
