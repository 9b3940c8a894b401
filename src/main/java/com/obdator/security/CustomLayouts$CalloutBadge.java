package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * A class that wraps the callout badge.
 */
public class CustomLayouts$CalloutBadge extends RelativeLayout {

    /**
     * Used to turn string resource ids into text.
     */
    private Context context = null;

    public CustomLayouts$CalloutBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.new_callout_badge, this);
    }

    public void setText(int text) {
        setText(context.getString(text));
    }

    public void setText(String text) {
        TextView textView = (TextView) findViewById(R.id.cbadgeText);
        textView.setText(text);
    }

    /**
     * Only Yellow and Red change the image; any other color keeps the current one.
     */
    public void setColor(CalloutColor color) {
        switch (color) {
            case Yellow:
                ((ImageView) findViewById(R.id.cbadgeImage)).setImageResource(R.drawable.callout_badge_yellow);
                break;
            case Red:
                ((ImageView) findViewById(R.id.cbadgeImage)).setImageResource(R.drawable.callout_badge);
                break;
        }
    }
}
