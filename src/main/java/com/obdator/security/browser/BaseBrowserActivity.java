package com.obdator.security.browser;

import android.app.Activity;
import android.os.Handler;

/**
* Activity that provides a Handler which ignores BadTokenException.
*
*/
public class BaseBrowserActivity extends Activity {
    /**
     * One SafeHandler per activity instance, bound to the Looper of the thread creating the
     * activity.
     */
    private Handler handler = new SafeHandler();
    public Handler getHandler() {
        return handler;
    }
}
