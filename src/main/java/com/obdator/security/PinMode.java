/*
 * Stages of the PIN dialog. PinLockController keeps the current stage and maps each one to a
 * prompt string.
 */
package com.obdator.security;

public enum PinMode
{
    CREATE,
    CONFIRM,
    VERIFY
}
