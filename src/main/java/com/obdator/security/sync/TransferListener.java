/*
 * Callbacks a transfer uses to report progress and to ask whether it should stop.
 */
package com.obdator.security.sync;

public interface TransferListener {
    boolean reportProgress(long current, long total);
    boolean shouldCancel();
}
