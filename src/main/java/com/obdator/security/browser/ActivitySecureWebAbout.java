package com.obdator.security.browser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class ActivitySecureWebAbout extends BaseBrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_secureweb_about);
        TextView versionText = (TextView)findViewById(ViewIds.aboutVersionText);
        try {
            // Flag 0 asks for no extra package details; versionName is always filled.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // This shouldn't happen, but if it does we still need to fill in the version text:
            versionText.setText("2.0.0.0");
        }
        // Each link shows one string resource and opens another, which is resolved once at setup.
        TextView companyLink = (TextView)findViewById(ViewIds.aboutWebrootLinkText);
        setLinkText(companyLink, BrowserStrings.about_webroot_link_text, BrowserStrings.about_company_url);
        TextView supportLink = (TextView)findViewById(ViewIds.aboutForumsLinkText);
        setLinkText(supportLink, BrowserStrings.about_support_link_text, BrowserStrings.about_support_link_target);
        TextView ossLink = (TextView)findViewById(ViewIds.openSourceLicenses);
        setLinkText(ossLink, BrowserStrings.about_open_source_licenses, BrowserStrings.about_open_source_target);
        TextView eulaLink = (TextView)findViewById(ViewIds.aboutEulaLink);
        setLinkText(eulaLink, BrowserStrings.about_eula_label, BrowserStrings.about_eula_link_target);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /*
     * Creates and configures a link (underlined text with an OnClickHandler) using the
     * specified TextView.
     */
    private void setLinkText(TextView view, int id, int urlId) {
        // Create an underlined Span so the user knows this is a link:
        SpannableString spannable = new SpannableString(getString(id));
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        view.setText(spannable);
        // Link colours plus the underline make plain text look like a link.
        view.setTextColor(view.getLinkTextColors());
        view.setOnClickListener(createLinkListener(getString(urlId)));
    }

    /**
     * Allows subclasses to return their own listeners.
     */
    protected View.OnClickListener createLinkListener(String url) {
        return new OpenUrlClickListener(this, url);
    }
}
