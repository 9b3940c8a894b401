/*
 * Selects how update contacts the server and whether it waits.
 */
package com.obdator.engine.local;

enum UpdateMode {
    DEFAULT,
    SLOW,
    FAST,
    IMMEDIATE
}
