/*
 * Checked exception getInstance throws when the device has no connected network.
 */
package com.obdator.engine.common.strada;

class StradaConnectionException extends Exception {
    public StradaConnectionException(String message) {
        super(message);
    }
}
