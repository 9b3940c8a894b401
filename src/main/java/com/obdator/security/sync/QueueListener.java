/*
 * Notified by TransferQueue, which holds its listeners only weakly.
 */
package com.obdator.security.sync;

interface QueueListener {
    void onQueueChanged();
}
