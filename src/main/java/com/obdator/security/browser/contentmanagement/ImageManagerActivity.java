/*
 * Screen for editing the image-suppression site list, one pattern per line. onCreate fills the
 * text view from the shared ImageSitePatterns instance. onSave stores valid text and closes with
 * RESULT_OK; onCancel closes with RESULT_CANCELED.
 */
package com.obdator.security.browser.contentmanagement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.browser.BrowserStrings;
import com.obdator.security.browser.LayoutIds;
import com.obdator.security.browser.ViewIds;

import java.util.List;

public class ImageManagerActivity extends Activity {

    private SitePatternMatcher sitePatterns;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_image_manager);
        
        sitePatterns = ImageSitePatterns.getInstance(this);
        showSitePatterns();
    }

    public void onSave(View v) {
        if (saveIfValid()) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            // The activity stays open so the user can correct the text.
            Toast.makeText(this, BrowserStrings.invalid_sites, Toast.LENGTH_LONG).show();
        }
    }

    public void onCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    private boolean saveIfValid() {
        boolean saved = false;
        
        TextView textView = (TextView)findViewById(ViewIds.site_patterns);
        String text = textView.getText().toString();
        // This replaces the shared instance's list even when the text does not compile, so later
        // matching sees the new list; only persisting depends on isPatternReady.
        sitePatterns.setSitesFromText(text);
        if (sitePatterns.isPatternReady()) {
            sitePatterns.saveToPreferences(this);
            saved = true;
        }
        
        return saved;
    }
    
    private void showSitePatterns() {
        TextView textView = (TextView)findViewById(ViewIds.site_patterns);
        List<String> sites = sitePatterns.getSites();
        StringBuilder sb = new StringBuilder();
        if (sites != null) {
            for (String site : sites) {
                // One site per line, the format setSitesFromText splits on.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(site);
            }
        }
        textView.setText(sb.toString());
    }
}
