/*
 * Called by FullScanTask with false before scanning and with true at the end.
 */
package com.obdator.engine;

import android.content.Context;

interface ScanCompletionListener {
    void onComplete(Context context, boolean clearScanVars);
}
