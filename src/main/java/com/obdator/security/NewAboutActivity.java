/*
 * About screen showing the app version, underlined links, license or subscription status and a
 * gesture overlay. onStarted rebuilds the license section and EULA link, and runs from onCreate,
 * onResume and after a purchase finishes. A BillingController is registered in onStart,
 * unregistered in onStop and stopped in onDestroy. It is dropped once no purchase is required, and
 * then those lifecycle calls skip it.
 */
package com.obdator.security;

import android.content.pm.PackageManager;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

public class NewAboutActivity extends SecureActivity implements BillingListener
{
    private GestureOverlayView gestureOverlay;
    GestureLibrary gestureLibrary = null;

    protected BillingController subscriptionChecker = null;
    protected Boolean cachedFlag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_about);

        TextView verText = (TextView) findViewById(R.id.aboutVersionText);
        // A fixed version string is shown when the package lookup fails.
        try
        {
            String versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            verText.setText(versionName);
        }
        catch(PackageManager.NameNotFoundException nameNotFound)
        {
            verText.setText("2.0.0.0");
        }

        TextView webrootLinkText = (TextView) findViewById(R.id.aboutWebrootLinkText);
        setUnderlinedLink(webrootLinkText, R.string.about_webroot_link_text, R.string.about_company_url);

        TextView forumsLinkText = (TextView) findViewById(R.id.aboutForumsLinkText);
        setUnderlinedLink(forumsLinkText, R.string.about_support_link_text, R.string.about_support_link_target);

        TextView openSourceLicensesLinkText = (TextView) findViewById(R.id.openSourceLicenses);
        setUnderlinedLink(openSourceLicensesLinkText, R.string.about_open_source_licenses, R.string.about_open_source_target);

        TextView privacyPolicyLinkText = (TextView) findViewById(R.id.aboutPrivacyPolicyLink);
        setUnderlinedLink( privacyPolicyLinkText, R.string.account_creation_privacy_policy, R.string.account_creation_privacy_policy_url );

        gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        // If the gesture library cannot load, the screen closes.
        if(gestureLibrary.load() == false)
        {
            finish();
        }

        gestureOverlay = (GestureOverlayView)findViewById(R.id.gestureView);
        gestureOverlay.addOnGesturePerformedListener(new AboutGestureListener(this));

        // The subscription check runs from onStarted until no purchase is required.
        subscriptionChecker = new BillingController(this, this);

        onStarted();
    }

    /**
     * Underlines the whole label, gives it the view's link colours, and opens the target string
     * through createClickListener on tap.
     */
    private void setUnderlinedLink(TextView linkText, int textResource, int targetResource) {
        SpannableString text = new SpannableString(getString(textResource));
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        linkText.setText(text);
        linkText.setTextColor(linkText.getLinkTextColors());
        linkText.setOnClickListener(createClickListener(getString(targetResource)));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        onStarted();
    }

    /**
     * True only for a positive day count with a managed key. Any exception, including unboxing a
     * null count, yields false.
     */
    private boolean hasValidDaysLeft(Integer daysLeft)
    {
        try
        {
            return (daysLeft > 0 && LicenseManager.isManagedKey(this));
        }
        catch(Exception exception)
        {

        }

        return false;
    }

    /**
     * Grace period always hides the block. When shown with a managed key and days left, the header
     * reads active and the count is blanked. Otherwise, for a trial with 12 days and no managed
     * key, the header is the label text plus a colon and the count reads "12".
     */
    private void showDaysLeft(boolean show, Integer resourceId, Integer daysLeft)
    {
        if(BillingRegistry.isInGracePeriod(this))
        {
            // Grace Period is a special case and should hide this control
            show = false;
        }

        if(show)
        {
            findViewById(R.id.aboutDaysLeft).setVisibility(View.VISIBLE);

            if(hasValidDaysLeft(daysLeft))
            {
                ((TextView)findViewById(R.id.aboutDaysLeftHeader)).setText(R.string.main_subscription_status_active);
                ((TextView)findViewById(R.id.aboutDaysInTrialText)).setText("");
            }
            else
            {
                ((TextView)findViewById(R.id.aboutDaysLeftHeader)).setText(getString(resourceId) + ":");
                ((TextView)findViewById(R.id.aboutDaysInTrialText)).setText(daysLeft.toString());
            }
        }
        else
        {
            findViewById(R.id.aboutDaysLeft).setVisibility(View.GONE);
        }
    }

    private void onStarted()
    {
        ((TextView)findViewById(R.id.aboutDefinitionSetText)).setText(R.string.about_definition_version);

        LicenseType licenseType = LicenseManager.getLicenseType(getApplicationContext());
        // Trial shows trial days; Free shows the block only for one specific package without
        // portal setup, with 0 days. Every other type shows subscription days and picks the title
        // by type.
        if(licenseType == LicenseType.Trial)
        {
            showDaysLeft(true, R.string.days_left_in_free_trial, LicenseManager.getDaysLeft(getApplicationContext()));
            ((TextView)findViewById(R.id.aboutProductText)).setText(R.string.activity_title_trial);
        }
        else if(licenseType == LicenseType.Free)
        {
            if(getPackageName().toLowerCase().equals("com.obdator.security.full") && !PasswordManager.isPortalSetupComplete(this))
            {
                showDaysLeft(true, R.string.days_left_in_subscription, 0);
                ((TextView)findViewById(R.id.aboutProductText)).setText(R.string.webroot_mobile_security);
            }
            else
            {
                // The hidden case passes nulls, which are never read because the show branch is
                // skipped.
                showDaysLeft(false, null, null);
                ((TextView)findViewById(R.id.aboutProductText)).setText(R.string.webroot_mobile_security_basic);
            }
        }
        else
        {
            showDaysLeft(true, R.string.days_left_in_subscription, LicenseManager.getDaysLeft(getApplicationContext()));
            if(licenseType == LicenseType.Complete)
            {
                ((TextView)findViewById(R.id.aboutProductText)).setText(R.string.activity_title_complete);
            }
            else if(licenseType == LicenseType.Expired)
            {
                ((TextView)findViewById(R.id.aboutProductText)).setText(R.string.webroot_mobile_security_basic);
            }
            else
            {
                ((TextView)findViewById(R.id.aboutProductText)).setText(R.string.webroot_mobile_security);
            }
        }

        // Once no purchase is needed the checker is released, so the start, stop and destroy hooks
        // skip it from then on.
        if(subscriptionChecker != null && !subscriptionChecker.isPurchaseRequired())
        {
            subscriptionChecker = null;
        }

        TextView eulaLinkText = (TextView) findViewById(R.id.aboutEulaLink);
        // An empty EULA target hides the link.
        if(! getString(R.string.about_eula_link_target).equals(""))
        {
            eulaLinkText.setTextColor(eulaLinkText.getLinkTextColors().getDefaultColor());
            eulaLinkText.setOnClickListener(createClickListener((getString(R.string.about_eula_link_target))));
        }
        else
        {
            eulaLinkText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if(subscriptionChecker != null)
        {
            subscriptionChecker.register();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(subscriptionChecker != null)
        {
            subscriptionChecker.unregister();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(subscriptionChecker != null)
        {
            subscriptionChecker.stopBilling();
        }
    }

    @Override
    public void onPurchaseFinished(boolean success)
    {
        // A successful purchase applies upgrade flags and routes the app. The screen and
        // notification refresh either way.
        if(success)
        {
            SetupStateManager.applyUpgradeFlags(this, true, true);
            SetupStateManager.routeOnLaunch(this);
        }

        onStarted();
        NotificationHelper.updateNotification(this);
    }

    @Override
    public void onBillingSupportChanged(boolean flag)
    {
        // Records the latest billing-support value reported by the controller.
        cachedFlag = flag;
    }
}
