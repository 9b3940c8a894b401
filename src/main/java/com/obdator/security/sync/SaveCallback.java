/*
 * Called by TransferQueue after it writes the queue file.
 */
package com.obdator.security.sync;

interface SaveCallback {
    void onSaved();
}
