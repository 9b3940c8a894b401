/*
 * Base screen that shows a status image and text, up to six status lines, four buttons and one
 * checkbox. Subclasses choose how many of each appear by overriding the count methods and
 * getLayoutId. onCreate reads those hooks once after loading the layout and hides every slot past
 * the count.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class StatusActivity extends SecureActivity {
	protected ImageView statusImage;
	protected TextView statusText;
	/**
	 * Array sizes match the number of view IDs looked up in onCreate and the bounds of its loops.
	 */
	protected TextView[] statusLines = new TextView[6];
	protected Button[] buttons = new Button[4];
	protected CheckBox[] checkboxes = new CheckBox[1];
	/**
	 * This listener toggles the exArrow and exDetailsBox views that it looks up in this activity.
	 */
	public View.OnClickListener expandListener = new ExpandToggleClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bggradient_gray));
		// The layout from getLayoutId must contain every ID looked up below. A missing one yields
		// null, and the visibility loops would then throw.
		setContentView(getLayoutId());
        statusImage = (ImageView)findViewById(R.id.StatusImage);
		statusImage.setImageResource(R.drawable.statusprogress);
        statusText = (TextView)findViewById(R.id.StatusText);
        statusLines[0] = (TextView)findViewById(R.id.StatusLine1Text);
        statusLines[1] = (TextView)findViewById(R.id.StatusLine2Text);
        statusLines[2] = (TextView)findViewById(R.id.StatusLine3Text);
        statusLines[3] = (TextView)findViewById(R.id.StatusLine4Text);
        statusLines[4] = (TextView)findViewById(R.id.StatusLine5Text);
        statusLines[5] = (TextView)findViewById(R.id.StatusLine6Text);
        buttons[0] = (Button)findViewById(R.id.Button1);
        buttons[1] = (Button)findViewById(R.id.Button2);
        buttons[2] = (Button)findViewById(R.id.Button3);
        buttons[3] = (Button)findViewById(R.id.Button4);
        checkboxes[0] = (CheckBox)findViewById(R.id.Checkbox1);

        // onStarted() is called on each pass as the number of visible lines. With the default of
        // 5, lines one to five show and line six is GONE. A value above 6 just shows all six.
        for (int i = 0; i < 6; i++)
        {
        	if (i < onStarted())
        		statusLines[i].setVisibility(View.VISIBLE);
        	else
        		statusLines[i].setVisibility(View.GONE);
        }

        for (int i = 0; i < 4; i++)
        {
        	// With the default of 0 all four buttons are hidden. If a subclass returns 2, Button1
        	// and Button2 show and the other two are GONE.
        	if (i < getButtonCount())
        		buttons[i].setVisibility(View.VISIBLE);
        	else
        		buttons[i].setVisibility(View.GONE);
        }
        
        for (int i = 0; i < 1; i++)
        {
        	// The checkbox needs both a positive count and isCheckboxAllowed; either one alone
        	// keeps it GONE.
        	if (i < getCheckboxCount() && isCheckboxAllowed())
        		checkboxes[i].setVisibility(View.VISIBLE);
        	else
        		checkboxes[i].setVisibility(View.GONE);
        }
	}
	
	/**
	 * Number of status lines onCreate makes visible. The default is 5 of the 6 slots.
	 */
	protected int onStarted()
	{
		return 5;
	}

	protected int getButtonCount() {
		return 0;
	}

	protected int getCheckboxCount() {
		return 0;
	}

	/**
	 * Screens that must never offer the checkbox (such as the settings lock) return false.
	 */
	protected boolean isCheckboxAllowed() {
		return true;
	}

	protected int getLayoutId() {
		return R.layout.shared;
	}
}
