package com.obdator.security;

/**
 * Interface definition for a callback to be invoked when a worker thread
 * is finished doing its work.
 */
public interface ResultCallback2 {
    /**
     * Called when a worker thread is finished its work and has
     * a response to return.
     * @param result Response from server as string.
     */
    public void onResult(String result);
}
