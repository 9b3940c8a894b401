/*
 * Checked exception getInstance throws when the keycode is missing or only dashes.
 */
package com.obdator.engine.common.strada;

class StradaKeycodeException extends Exception {
    public StradaKeycodeException(String message) {
        super(message);
    }
}
