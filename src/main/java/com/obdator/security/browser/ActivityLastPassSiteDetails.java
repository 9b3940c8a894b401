/*
 * Shows one LastPass account's details. The account is chosen by the "aid" intent extra from
 * LastPassHelper's account list and decrypted through decryptAccount before its fields fill the
 * text views. The password is not displayed; the screen shows an underlined prompt, and the click
 * listener attached to it handles the password. If the user is not logged in, the activity
 * finishes before any view is filled. Pressing Back starts LastPassHelper's session timer.
 */
package com.obdator.security.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dranenix.LPAccount;

public class ActivityLastPassSiteDetails extends BaseBrowserActivity {
    private TextView nameView;
    private TextView groupView;
    private TextView urlView;
    private TextView usernameView;
    TextView passwordView;

    LPAccount account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_lastpass_site_details);
        Intent intent = getIntent();
        String aid = intent.getStringExtra("aid");
        boolean loggedIn = LastPassHelper.isLoggedIn();
        if (loggedIn) {
            // Linear scan in which the first account with a matching aid wins. A missing "aid"
            // extra is null, so equals never matches and the blank account is used.
            for (int n = 0; n < LastPassHelper.getAccounts().size(); n++) {
                if (((LPAccount)LastPassHelper.getAccounts().elementAt(n)).aid.equals(aid)) {
                    account = LastPassHelper.decryptAccount((LPAccount)LastPassHelper.getAccounts().elementAt(n));
                    break;
                }
            }
            if (account == null) {
                account = new LPAccount(); // empty account means display should be blank
            }
        } else {
            // User somehow got to this activity without being logged into LastPass.
            // Just bail out; it shouldn't happen.
            finish();
            // Returning here keeps the view setup below from running with a null account.
            return;
        }

        // Initialize the views:
        nameView = (TextView)findViewById(ViewIds.text_site_name);
        nameView.setText(account.name);
        groupView = (TextView)findViewById(ViewIds.text_site_group);
        groupView.setText(account.group);
        urlView = (TextView)findViewById(ViewIds.text_site_url);
        urlView.setText(account.url);
        usernameView = (TextView)findViewById(ViewIds.text_site_username);
        usernameView.setText(account.username);
        // Create an underlined Span so the user knows the password is a link:
        passwordView = (TextView)findViewById(ViewIds.text_site_password);
        SpannableString passwordString = new SpannableString(getText(BrowserStrings.browser_site_click_here_for_password));
        // The span covers the whole prompt, from 0 to its length, so the entire text is
        // underlined.
        passwordString.setSpan(new UnderlineSpan(), 0, passwordString.length(), 0);
        passwordView.setText(passwordString);
        passwordView.setOnClickListener(new LastPassPasswordRevealListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the Back key starts the timer; the key is still passed on to super, so the
            // normal Back handling runs too.
            LastPassHelper.startSessionTimer();
        }
        return super.onKeyDown(keyCode, event);
    }
}
