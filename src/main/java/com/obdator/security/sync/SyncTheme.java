package com.obdator.security.sync;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Text colour for the sync progress notification's own layout: the platform's colour for
 * notification text, so the custom layout reads like the others. Null keeps the layout's colour.
 */
final class SyncTheme {
    private final Context context;
    private final Integer textColor;

    private SyncTheme(Context context) {
        this.context = context;
        this.textColor = resolveTextColor(context);
    }

    static SyncTheme forContext(Context context) {
        return new SyncTheme(context);
    }

    Integer getTextColor() {
        return textColor;
    }

    /**
     * The colour looked up again, for the first posts, made while the platform style may not be
     * readable yet.
     */
    SyncTheme getRetryTheme() {
        return new SyncTheme(context);
    }

    private static Integer resolveTextColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent,
                new int[] {android.R.attr.textColor});
        try {
            return a.hasValue(0) ? Integer.valueOf(a.getColor(0, 0)) : null;
        } finally {
            a.recycle();
        }
    }
}
