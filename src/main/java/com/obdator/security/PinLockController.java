/*
 * Abstract base that tracks PIN dialog state. The mode and a cached PIN are static, so they are
 * shared by all instances and outlive any one dialog. Each instance holds its own dialog callback,
 * application context and stored PIN hash. attach must run first: it loads pinHash and the context
 * that storePin writes through. Subclasses supply four abstract hooks, of which only onPinSet is
 * called here.
 */
package com.obdator.security;

import android.content.Context;

import com.obdator.engine.common.HashUtil;
import com.obdator.security.complete.R;

/**
 * Helper object for maintaining the state of the PIN
 * entry dialog. Mode and cached PIN are kept in static
 * properties so they persist beyond a single dialog.
 */
public abstract class PinLockController
{
    private static PinMode mode = PinMode.CREATE;
    private static String cachedPin;

    private PinEntryDialog callback;
    private Context context;
    private String pinHash = "";

    public void notifyStateChanged()
    {
        if(callback != null)
        {
            callback.refresh();
        }
    }

    public void setMode(PinMode mode)
    {
        // Entering CREATE resets the cached PIN to an empty string rather than null; other modes
        // keep it.
        if(mode == PinMode.CREATE)
        {
            // reset all caches
            cachedPin = "";
        }
        PinLockController.mode = mode;
        // The callback is told after the static mode is updated, so refresh sees the new mode.
        notifyStateChanged();
    }

    public boolean hasPin()
    {
        return pinHash != null && pinHash.length() > 0;
    }

    boolean matchesPin(String pin)
    {
        if (!hasPin())
            return false;
        // Hashes the candidate and compares without regard to case. A null or empty candidate
        // hashes to an empty string and never matches, because hasPin requires a non-empty stored
        // hash.
        return pinHash.equalsIgnoreCase(hashPin(pin));
    }

    final PinMode getMode()
    {
        return mode;
    }

    private String hashPin(String pin)
    {
        return (pin == null || pin.length() <= 0) ? "" : HashUtil.md5String(pin);
    }

    private void storePin(String pin)
    {
        pinHash = hashPin(pin);
        // An empty PIN stores an empty hash, after which hasPin reports no PIN.
        PinEntryDialog.storePinHash(context, pinHash);
    }

    final void attach(Context context, PinEntryDialog dialog)
    {
        this.callback = dialog;
        this.context = context.getApplicationContext();
        pinHash = PinEntryDialog.getStoredPinHash(this.context);
    }

    final String getCachedPin()
    {
        return cachedPin;
    }

    final void setCachedPin(String pin)
    {
        cachedPin = pin;
    }

    final void setPin(String pin)
    {
        // The hash is stored before onPinSet runs, so the hook already sees the updated hasPin.
        storePin(pin);
        onPinSet();
    }

    int getModeLabelRes(PinMode mode)
    {
        // A mode with no case would fall back to R.string.error; each of the three PinMode values
        // has one.
        int msgId = R.string.error;

        switch(mode)
        {
            case CREATE:
                msgId = R.string.sync_pin_code_enter;
                break;
            case CONFIRM:
                msgId = R.string.sync_pin_code_verify;
                break;
            case VERIFY:
                msgId = R.string.sync_pin_code_enter_current;
                break;
        }

        return msgId;
    }

    protected abstract void onPinSet();
    protected abstract void onPinCreated();
    protected abstract void onPinReset();
    protected abstract void onStateChanged();
}
