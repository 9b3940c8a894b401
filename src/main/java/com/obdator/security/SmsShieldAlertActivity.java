/*
 * Fills the StatusActivity layout with the sender, URL and body of a flagged SMS taken from the
 * intent extras, and offers buttons to open the messaging app for that sender or to close the
 * alert.
 */
package com.obdator.security;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.obdator.security.complete.R;

/**
 * Alert Activity that displays information about a malicious URL found in an incoming SMS message.
 */
public class SmsShieldAlertActivity extends StatusActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupAlert();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilt on every resume, so extras from an intent set in onNewIntent appear on the
        // resume that follows.
        setupAlert();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent in setupAlert return the new extras.
        setIntent(intent);
    }

    @Override
    protected int onStarted()
    {
        return 5;
    }

    @Override
    protected int getButtonCount()
    {
        return 2;
    }

    @Override
    protected int getCheckboxCount()
    {
        return 0;
    }

    private void setupAlert()
    {
        final Bundle b = getIntent().getExtras();
        final Resources r = getResources();

        // When the intent has no extras at all, each field becomes an empty string.
        final String smsNumber = (b == null) ? "" : b.getString("smsNumber");
        final String smsBody = (b == null) ? "" : b.getString("smsBody");
        final String smsUrl = (b == null) ? "" : b.getString("smsURL");

        statusImage.setImageResource(R.drawable.statusyellow);
        statusText.setText(R.string.malicious_sms_title);

        // The sender number and URL are put into format strings, while the body goes into the
        // fifth line unchanged.
        statusLines[0].setText(String.format(r.getString(R.string.malicious_sms_from), smsNumber));
        statusLines[1].setText(String.format(r.getString(R.string.malicious_sms_url), smsUrl));
        statusLines[2].setText(R.string.malicious_sms_remediation);
        statusLines[3].setText(R.string.malicious_sms_message_label);
        statusLines[4].setText(smsBody);

        buttons[0].setText(R.string.launch_messaging_app);
        buttons[0].setVisibility(View.VISIBLE);
        buttons[0].setOnClickListener(new LaunchMessagingClickListener(this, smsNumber));
        buttons[1].setText(R.string.dismiss);
        buttons[1].setVisibility(View.VISIBLE);
        buttons[1].setOnClickListener(createFinishListener());
    }
}
