package com.obdator.engine.common;

import android.content.Context;

/**
 * The engine's session with the cloud service. The session is the CloudEngine instance, built
 * from the stored keycode and device id on first use; dropping it makes the next call start a
 * new one with the current settings.
 */
final class RemoteFolderClient {

    private RemoteFolderClient() {
    }

    /** Ends the session, as after a failed activation. */
    static void clearSession(Context ctx) {
        CloudEngine.resetInstance();
    }

    /** Starts a new session, as after the scan options changed. */
    static void refresh(Context ctx) {
        CloudEngine.resetInstance();
    }
}
