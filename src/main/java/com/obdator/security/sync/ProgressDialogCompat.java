/*
 * Extends ProgressDialog with two helpers that reach into the base class by reflection. One reads
 * the private mProgressNumber view and changes its visibility, and the other calls
 * setProgressNumberFormat with the caller's format string. Lookup or access failures are caught
 * and ignored, which leaves the dialog unchanged.
 */
package com.obdator.security.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProgressDialogCompat extends ProgressDialog {

    public ProgressDialogCompat(Context context) {
        super(context);
    }

    public void setProgressNumberVisibility(int visibility) {
        try {
            Field mProgressNumber = ProgressDialog.class.getDeclaredField("mProgressNumber");
            if (!mProgressNumber.isAccessible()) {
                mProgressNumber.setAccessible(true);
            }
            // A null view is skipped, so the call has no effect while the field is unset.
            View view = (View)mProgressNumber.get(this);
            if (view != null) {
                view.setVisibility(visibility);
            }
        } catch (NoSuchFieldException | IllegalArgumentException |
                IllegalAccessException e) {
        }
    }

    public void applyProgressNumberFormat(String format) {
        // Below HONEYCOMB the method is never looked up, so the call does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setProgressNumberFormat = ProgressDialog.class.getDeclaredMethod("setProgressNumberFormat", String.class);
                if (!setProgressNumberFormat.isAccessible()) {
                    setProgressNumberFormat.setAccessible(true);
                }
                setProgressNumberFormat.invoke(this, format);

            } catch (NoSuchMethodException |InvocationTargetException |IllegalArgumentException |IllegalAccessException e) {
            }
        }
    }

}
