package com.obdator.engine.common;

import android.content.Context;

import java.util.Date;
import java.util.EnumSet;

/**
 * Each option is stored as a boolean under "PREFCC_" plus the enum name. An absent key means
 * disabled.
 */
class ScanOptionPrefs {
    /**
     * In-memory copy of the stored init time. 0 means not loaded, so a stored 0 is read again on
     * each call.
     */
    private static long initTime = 0;

    /**
     * Set the current scanning options.
     * 
     * @param ctx
     *            The context.
     * @param options
     *            Set the existing scanning options. May be null, which will clear all stored scan options.
     */
    static void setOptions(Context ctx, EnumSet options) {
        boolean modified = false;
        if (options == null) {
            // remove every stored option flag
            for (ScanOption opt : ScanOption.values()) {
                String key = optionKey(opt);
                if (key != null) {
                    PreferenceStore.remove(ctx, key);
                }
            }
        } else {
            for (ScanOption opt : ScanOption.values()) {
                String key = optionKey(opt);
                if (key != null) {
                    boolean rval = PreferenceStore.getBoolean(ctx, key);
                    if (options.contains(opt)) {
                        if (!rval) {
                            PreferenceStore.putBoolean(ctx, key, true);
                            modified = true;
                        }
                    } else {
                        // Removing a flag counts as a change only if it was set before.
                        modified = modified || rval;
                        PreferenceStore.remove(ctx, key);
                    }
                }
            }

            // remember when the options were set
            initTime = new Date().getTime();
            PreferenceStore.putLong(ctx, "PREF_INIT_OPTION_INIT", initTime);

            // refresh the session if options are enabled/disabled
            if (modified) {
                // Refreshes only when at least one flag changed. The null branch above never
                // refreshes and leaves initTime unchanged.
                RemoteFolderClient.refresh(ctx);
            }
        }
    }

    private static String optionKey(ScanOption option) {
        return (option == null) ? null : "PREFCC_" + option.name();
    }

    /** @return The time the scan options were last set. */
    protected static long getInitTime(Context ctx) {
        if (initTime == 0) {
            initTime = PreferenceStore.getLong(ctx, "PREF_INIT_OPTION_INIT");
        }

        return initTime;
    }

    /**
     * @return True if the option is currently enabled.
     */
    protected static boolean isOptionEnabled(Context ctx, ScanOption option) {
        String key = optionKey(option);
        return (key != null) && PreferenceStore.getBoolean(ctx, key);
    }
}
