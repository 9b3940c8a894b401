/*
 * Base screen for Safe Browsing alerts. onCreate asks the subclass hooks for a layout and for how
 * many of the six status lines, four buttons and one checkbox to show, hides the rest, then calls
 * setupAlert. setupAlert reads "url", "originalUrl" and "result" from the intent extras and fills
 * the image, text and three buttons. The button listeners work with this activity, and proceed
 * routes the user either through UrlGuard or straight to ActivitySecureWebMain. Back presses are
 * swallowed, so the user must pick one of the buttons.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlGuard;
import com.obdator.security.browser.analytics.SecureLog;

/**
 * Base class for showing the user alerts triggered by Safe Browsing.
 * It reads the URL that goes into the alert text and the Safe Browsing result from the Intent that starts it.
 * 
 * Subclasses choose the layout and how many status lines, buttons and check boxes are shown.
 */
public class ActivitySWBAlert extends Activity {

    String url;
    private String originalUrl;
    ThreatType result;

    protected ImageView statusImage;
    protected TextView statusText;

    /**
     * The array sizes are hard maxima: the visibility loops stop at each length, so a hook that
     * returns 5 buttons still shows 4.
     */
    protected TextView[] statusLines = new TextView[6];
    protected Button[] buttons = new Button[4];
    protected CheckBox[] checkBoxes = new CheckBox[1];

    View.OnClickListener blockListener = new BlockClickListener(this);
    View.OnClickListener temporaryBlockListener = new TemporaryBlockClickListener(this);
    View.OnClickListener neverBlockListener = new NeverBlockClickListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the background graphic as early as possible:
        getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableIds.background_gradient_gray));
        setContentView(getLayoutId());

        statusImage = (ImageView)findViewById(ViewIds.image_status);
        // The progress image stays only if setupAlert bails out on missing extras; otherwise it is
        // replaced with a yellow or red status.
        statusImage.setImageResource(DrawableIds.status_progress);
        statusText = (TextView)findViewById(ViewIds.text_status);
        statusLines[0] = (TextView)findViewById(ViewIds.text_status_line_1);
        statusLines[1] = (TextView)findViewById(ViewIds.text_status_line_2);
        statusLines[2] = (TextView)findViewById(ViewIds.text_status_line_3);
        statusLines[3] = (TextView)findViewById(ViewIds.text_status_line_4);
        statusLines[4] = (TextView)findViewById(ViewIds.text_status_line_5);
        statusLines[5] = (TextView)findViewById(ViewIds.text_status_line_6);
        buttons[0] = (Button)findViewById(ViewIds.button1);
        buttons[1] = (Button)findViewById(ViewIds.button2);
        buttons[2] = (Button)findViewById(ViewIds.button3);
        buttons[3] = (Button)findViewById(ViewIds.button4);
        checkBoxes[0] = (CheckBox)findViewById(ViewIds.checkbox1);
        for (int n = 0; n < statusLines.length; n++) {
            if (n < getStatusLineCount()) {
                statusLines[n].setVisibility(View.VISIBLE);
            } else {
                statusLines[n].setVisibility(View.GONE);
            }
        }
        for (int n = 0; n < buttons.length; n++) {
            if (n < getButtonCount()) {
                buttons[n].setVisibility(View.VISIBLE);
            } else {
                buttons[n].setVisibility(View.GONE);
            }
        }
        for (int n = 0; n < checkBoxes.length; n++) {
            if (n < getCheckBoxCount()) {
                checkBoxes[n].setVisibility(View.VISIBLE);
            } else {
                checkBoxes[n].setVisibility(View.GONE);
            }
        }
        // Runs last, so the subclass's layout and the visibility rules are in place before any
        // text is set.
        setupAlert();
    }

    protected int getStatusLineCount() {
        return 1;
    }

    protected int getButtonCount() {
        return 3;
    }

    protected int getCheckBoxCount() {
        return 0;
    }

    protected int getLayoutId() {
        return LayoutIds.activity_swb_alert;
    }

    /**
     * The back button is disabled while the alert is shown.
     */
    @Override
    public void onBackPressed() {}

    /*
     * Sets up the text, image, and button handlers for the alert.
     */
    private void setupAlert() {
        Bundle extras = getIntent().getExtras();
        // Without extras there is no URL or result to show, so the alert closes without filling
        // anything in.
        if (extras == null) {
            SecureLog.error("SafeBrowsingAlertActivity.setupAlert extras bundle is null. Bailing out without an alert...");
            finish();
        } else {
            url = extras.getString("url");
            originalUrl = extras.getString("originalUrl");
            result = (ThreatType)extras.getSerializable("result");
            // The comparison is by identity, so any other value, including a missing result, is
            // shown as bad with red styling.
            if (result == ThreatType.Suspicious) {
                statusImage.setImageResource(DrawableIds.status_yellow);
                getWindow().setBackgroundDrawableResource(DrawableIds.background_gradient_gray);
            } else {
                statusImage.setImageResource(DrawableIds.status_red);
                getWindow().setBackgroundDrawableResource(DrawableIds.background_gradient_red);
            }
            // The decoded url is shown to the user, while proceed later works with originalUrl.
            statusText.setText(String.format(getResources().getString(BrowserStrings.alert_safe_browsing_status), Uri.decode(url)));
            if (result == ThreatType.Suspicious) {
                statusLines[0].setText(BrowserStrings.alert_safe_browsing_line1_suspicious);
            } else {
                statusLines[0].setText(BrowserStrings.alert_safe_browsing_line1_bad);
            }
            buttons[0].setText(BrowserStrings.alert_safe_browsing_button1);
            // Forcing these three buttons visible overrides the count-based hiding, so a subclass
            // that returns fewer than 3 buttons still shows them.
            buttons[0].setVisibility(View.VISIBLE);
            buttons[0].setOnClickListener(blockListener);
            buttons[1].setText(BrowserStrings.alert_safe_browsing_button2);
            buttons[1].setOnClickListener(temporaryBlockListener);
            buttons[1].setVisibility(View.VISIBLE);
            buttons[2].setText(BrowserStrings.alert_safe_browsing_button3);
            buttons[2].setOnClickListener(neverBlockListener);
            buttons[2].setVisibility(View.VISIBLE);
        }
    }



    /**
     * Called when the user chooses to proceed to the original URL or to view the safe alternative.
     * If ignoring is enabled, the URL is opened in ActivitySecureWebMain; otherwise UrlGuard handles the redirect.
     */
    final void proceed(boolean viewSafeAlternative) {
        // When ignoring is enabled, the alert opens ActivitySecureWebMain itself. Otherwise it
        // hands originalUrl to UrlGuard: checkAndRedirect for the safe alternative, or
        // ignoreUrlAndRedirect to continue to the original URL.
        Intent intent = null;
        if (UrlGuard.isIgnoreEnabled()) {
            if (viewSafeAlternative) {
                final String targetUrl = UrlGuard.getRegionInfo(this);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl), getApplicationContext(), ActivitySecureWebMain.class);
            } else {
                // temporarily ignore the URL while loading
                UrlGuard.addToIgnoreListFor(getApplicationContext(), originalUrl, 30000L);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl), getApplicationContext(), ActivitySecureWebMain.class);
            }
            // Both branches mark the launch as a redirect for the browser activity.
            intent.putExtra("redirect", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required to launch outside of activity scope
            try {
                getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A missing browser activity is only logged; the alert stays open.
                SecureLog.warn("Browser not found when trying to proceed after bad URL check", e);
            }
        } else {
            if (viewSafeAlternative) {
                UrlGuard.checkAndRedirect(this, originalUrl);
            } else {
                UrlGuard.ignoreUrlAndRedirect(this, originalUrl);
            }
        }
    }
}
