/*
 * Checked exception for transport failures, bad responses, unexpected status codes and the
 * back-off wait; carries a message, a cause or both.
 */
package com.obdator.engine.common.strada;

class StradaNetworkException extends Exception {
    public StradaNetworkException(String message) {
        super(message);
    }

    public StradaNetworkException(Throwable cause) {
        super(cause);
    }

    public StradaNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
