/*
 * Displays a CheckBoxPreference whose first text view, found by walking first children, is set to
 * 19 dip once the row view is bound.
 */
package com.obdator.security;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WrCheckBoxPreference extends CheckBoxPreference {

    public WrCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Runs after super.onBindView, so the row already holds its text and a later rebind does
		// not undo the size.
		applyTextSizeRecursive(view);
	}

    // Sets the text size of the first text view found along the first-child chain
    protected void applyTextSizeRecursive(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Only child 0 is followed at each level. In a row whose first child holds a title and
            // summary, only the first TextView on that chain changes, and a non-text leaf ends the
            // walk with no change.
            if (viewGroup.getChildCount() > 0) {
                applyTextSizeRecursive(viewGroup.getChildAt(0));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        }
    }
}
