/*
 * Checked exception wrapping a JSON parse or request-body encoding failure.
 */
package com.obdator.engine.common.strada;

class StradaJsonException extends Exception {
    public StradaJsonException(Throwable cause) {
        super(cause);
    }
}
