package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdator.security.complete.R;

/**
 * Bar of up to four buttons, addressed by position 1 to 4.
 */
public class CustomLayouts$ButtonBar extends LinearLayout {

    private Context context = null;

    public CustomLayouts$ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.new_band_button_bar, this);
    }

    /**
     * A resource id of 0 gives empty text, which hides the button.
     */
    public Button configureButtonResource(int id, int resourceId, View.OnClickListener clickListener) {
        String text = ((resourceId == 0) ? "" : context.getString(resourceId));
        return(configureButton(id, text, clickListener));
    }

    /**
     * Returns null for any id outside 1 to 4 and changes nothing.
     */
    public Button configureButton(int id, String text, View.OnClickListener clickListener) {
        int containerId, buttonId;

        switch(id) {
            case 1:
                buttonId = R.id.buttonBarButton1;
                containerId = R.id.buttonBarContainer1;
                break;
            case 2:
                buttonId = R.id.buttonBarButton2;
                containerId = R.id.buttonBarContainer2;
                break;
            case 3:
                buttonId = R.id.buttonBarButton3;
                containerId = R.id.buttonBarContainer3;
                break;
            case 4:
                buttonId = R.id.buttonBarButton4;
                containerId = R.id.buttonBarContainer4;
                break;
            default:
                return(null);
        }

        Button button = (Button)this.findViewById(buttonId);
        View container = this.findViewById(containerId);

        // Weight 0 on a hidden container lets the visible ones split the width. With two of four
        // shown, each gets half.
        if(text == null || text.length() <= 0) {
            // Empty string, make the button disappear
            container.setVisibility(View.GONE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)container.getLayoutParams();
            p.weight = 0F;
            container.setLayoutParams(p);
        } else {
            button.setText(text);
            button.setOnClickListener(clickListener);
            // Without a listener the button shows its text but takes no clicks.
            button.setClickable(clickListener == null ? false : true);
            container.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)container.getLayoutParams();
            p.weight = 1F;
            container.setLayoutParams(p);
        }

        return(button);
    }

    /**
     * Ids outside 1 to 4 are ignored. An empty text hides the badge and a non-empty text shows it;
     * the color is set in both cases.
     */
    public void setCalloutBadge(int id, String text, CalloutColor color) {
        int badgeId;
        switch(id) {
            case 1:
                badgeId = R.id.buttonBarCallout1;
                break;
            case 2:
                badgeId = R.id.buttonBarCallout2;
                break;
            case 3:
                badgeId = R.id.buttonBarCallout3;
                break;
            case 4:
                badgeId = R.id.buttonBarCallout4;
                break;
            default:
                return;
        }
        CustomLayouts$CalloutBadge badge = (CustomLayouts$CalloutBadge)findViewById(badgeId);
        badge.setText(text);
        badge.setColor(color);
        if(text.equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
        }
    }
}
