/*
 * Shows a full-screen warning for a URL the scanner flagged, built from the launching intent's
 * extras, and lets the user act through three buttons. showAlert reads url, originalUrl, the
 * ThreatType result and the secureWeb flag. It shows yellow for Suspicious and red for every other
 * result, then fills the status text and buttons that StatusActivity provides.
 * startRedirectService asks ScanService to send the browser either to the URL from
 * UrlGuard.getRegionInfo when blocking or back to originalUrl.
 */
package com.obdator.security;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obdator.security.complete.R;

/**
 * This is displayed as an alert over the top of a browser
 */
public class SafeBrowsingAlertActivity extends StatusActivity {
    /**
     * Set only in showAlert, so it stays null when the extras are missing.
     */
    com.obdator.engine.url.ThreatType scanResult;
    String url;
    private boolean secureWeb = false;
    private String originalUrl;

    /**
     * Bound to buttons 0, 1 and 2 respectively in showAlert.
     */
    View.OnClickListener primaryListener = new AlertAllowListener(this);

    View.OnClickListener secondaryListener = new TemporaryIgnoreListener(this);

    View.OnClickListener tertiaryListener = new PermanentIgnoreListener(this);

    /*
     * onCreate is the method that gets called the first time an Activity is
     * started
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAlert();
    }

    @Override
    protected int onStarted() {
        return 1;
    }

    @Override
    protected int getButtonCount() {
        // showAlert sets up buttons[0] through buttons[2], one for each button counted here.
        return 3;
    }

    @Override
    protected int getCheckboxCount() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // don't do anything so that the back button is disabled while this is displayed
    }

    private void showAlert() {
        Bundle extras = getIntent().getExtras();

        // Without extras there is nothing to show, so the activity logs the problem and closes.
        if (extras == null) {
            Logger.error("WebrootSecurity", "SafeBrowsingAlertActivity.setupAlert extras bundle is null. Bailing out without an alert...");
            finish();
        } else {
            url = extras.getString("url");
            originalUrl = extras.getString("originalUrl");
            scanResult = (com.obdator.engine.url.ThreatType) extras.getSerializable("result");
            secureWeb = extras.getBoolean("secureWeb");

            if (scanResult == com.obdator.engine.url.ThreatType.Suspicious) {
                statusImage.setImageResource(R.drawable.statusyellow);
                getWindow().setBackgroundDrawableResource(R.drawable.bggradient_gray);
            } else {
                statusImage.setImageResource(R.drawable.statusred);
                getWindow().setBackgroundDrawableResource(R.drawable.bggradient_red);
            }

            // The URL is percent-decoded for display only; the url field keeps its encoded form.
            statusText.setText(String.format(getResources().getString(R.string.alert_safe_browsing_status), Uri.decode(url)));

            if (scanResult == com.obdator.engine.url.ThreatType.Suspicious) {
                statusLines[0].setText(R.string.alert_safe_browsing_line1_suspicious);
            } else {
                statusLines[0].setText(R.string.alert_safe_browsing_line1_bad);
            }

            buttons[0].setText(R.string.alert_safe_browsing_button1);
            buttons[0].setVisibility(View.VISIBLE);
            buttons[0].setOnClickListener(primaryListener);

            buttons[1].setText(R.string.alert_safe_browsing_button2);
            buttons[1].setOnClickListener(secondaryListener);
            buttons[1].setVisibility(View.VISIBLE);

            buttons[2].setText(R.string.alert_safe_browsing_button3);
            buttons[2].setOnClickListener(tertiaryListener);
            buttons[2].setVisibility(View.VISIBLE);
        }
    }

    /**
     * block picks the destination: true sends the UrlGuard.getRegionInfo URL and false sends
     * originalUrl. The block and secureWeb flags go to the service as well.
     */
    void startRedirectService(boolean block) {
        Intent redirectService = new Intent(getApplicationContext(),
                ScanService.class);
        redirectService.setAction("ACTION_REDIRECT_BROWSER");

        if (block) {
            redirectService.putExtra("url", com.obdator.engine.url.UrlGuard.getRegionInfo(this));
        } else {
            redirectService.putExtra("url", originalUrl);
        }

        redirectService.putExtra("block", block);
        redirectService.putExtra("isFromSecureWeb", secureWeb);

        startService(redirectService);
    }
}
