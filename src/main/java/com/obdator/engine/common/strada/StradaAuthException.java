/*
 * Checked exception for license-header failures and 403 or 404 replies.
 */
package com.obdator.engine.common.strada;

class StradaAuthException extends Exception {
    public StradaAuthException(String message) {
        super(message);
    }
}
