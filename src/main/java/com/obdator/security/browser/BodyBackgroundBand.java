/*
 * Inflates the background_body_band layout into itself on construction, so this view brings that
 * layout's children along wherever it appears.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** Layout that inflates the background band for the browser body. */
public class BodyBackgroundBand extends RelativeLayout {

    public BodyBackgroundBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly as children of this
        // RelativeLayout.
        inflater.inflate(LayoutIds.background_body_band, this);
    }

}
