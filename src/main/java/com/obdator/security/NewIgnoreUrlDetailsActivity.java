/*
 * Shows the details of one ignored URL entry and offers one action, stop ignoring it. A caller
 * stores the entry with the synchronized static setPendingItem before starting this screen, and
 * onCreate reads that static field to fill the layout: the URL becomes the bold 24dip title, a
 * fixed file icon is shown and the description is chosen from the entry's type. The top button's
 * clicks go to IgnoreUrlDetailsRemoveClickListener, and any activity result that returns to this
 * screen closes it.
 */
package com.obdator.security;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.engine.url.IgnoreEntry;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.complete.R;

public class NewIgnoreUrlDetailsActivity extends SecureActivity {
    /**
     * Static hand-off slot written by setPendingItem and read once in onCreate; when it is still
     * null, the title, icon and description keep whatever the layout defines.
     */
    static IgnoreEntry pendingItem = null;
    
    private TextView  titleView;
    private TextView  subTitleView;
    private ImageView iconView;
    private TextView  descriptionView;
    private Button    topButton;
    private Button    bottomButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threat_item_details);
        
        titleView       = (TextView)findViewById(R.id.threatDetailTitle);
        subTitleView    = (TextView)findViewById(R.id.threatDetailSubTitle);
        iconView        = (ImageView)findViewById(R.id.threatDetailIcon);
        descriptionView = (TextView)findViewById(R.id.threatDetailDescription);
        topButton       = (Button)findViewById(R.id.threatDetailTopButton);
        bottomButton    = (Button)findViewById(R.id.threatDetailBottomButton);

        // This screen has a single action, so the second button is removed from the layout flow
        // and only the top button is wired.
        bottomButton.setVisibility(View.GONE);
        topButton.setOnClickListener(new IgnoreUrlDetailsRemoveClickListener(this));
        topButton.setText(getText(R.string.stop_ignoring_item));
        
        if (pendingItem != null) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
            titleView.setText(pendingItem.getUrl());
            subTitleView.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.file);

        // Types without their own text fall to the default branch, which reuses the known-bad-page
        // description, so every entry type still gets a description.
        switch (pendingItem.getType()) {
            case KnownBadPage: {
                descriptionView.setText(getText(R.string.ignore_url_known_bad_page_description));
                break;
            }
            case KnownBadDomain: {
                descriptionView.setText(getText(R.string.ignore_url_known_bad_domain_description));
                break;
            }
            case Suspicious: {
                descriptionView.setText(getText(R.string.ignore_url_suspicious_description));
                break;
            }
            case Phishing: {
                descriptionView.setText(getText(R.string.ignore_url_phishing_description));
                break;
            }
            default: {
                descriptionView.setText(getText(R.string.ignore_url_known_bad_page_description));
                break;
            }
        }
        }
        
        setupBreadCrumbs();
    }
    
    /**
     * Whatever request or result code comes back, the screen closes itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        finish();
    }
    
    private void setupBreadCrumbs() {
        BreadCrumbs crumbs = (BreadCrumbs)findViewById(R.id.threatDetailTopBand);
        crumbs.setCrumb(R.string.item_details_title, R.drawable.ic_menu_back, createFinishListener());
    }

    /**
     * Must be called before this activity is started, because onCreate reads the value only once.
     */
    public static synchronized void setPendingItem(IgnoreEntry pendingItem) {
        NewIgnoreUrlDetailsActivity.pendingItem = pendingItem;
    }
}
