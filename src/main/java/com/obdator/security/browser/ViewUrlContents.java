/*
 * Shows the source of the page whose address comes in the url intent extra and lets the user copy
 * it. onCreate stores the extra and calls loadSource, which sets a status message, attaches the
 * menu listeners, checks the address with java.net.URL and starts UrlSourceLoader on the text
 * view. Context item 100 copies the shown text to the clipboard with the API the device offers.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.browser.analytics.FlurryWrapper;

import java.net.MalformedURLException;
import java.net.URL;

public class ViewUrlContents extends Activity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FlurryWrapper.logEvent("View Source");

        setContentView(LayoutIds.activity_secureweb_view_source);

        //URL
        url = this.getIntent().getStringExtra("url");

        //Load source code
        loadSource();
    }

    private void loadSource()
    {
        //Update status text and url
        TextView tv = (TextView) findViewById(ViewIds.url_source);
        // Shows the obtaining-source status with the URL before any loading starts.
        tv.setText(String.format(getString(BrowserStrings.view_source_obtaining_source), url));

        //Menu
        tv.setOnCreateContextMenuListener(new ViewSourceMenuListener(this));

        //Menu
        tv.setOnLongClickListener(new ViewUrlLongClickListener(this));

        //Validate url
        URL validUrl;
        // A malformed address stops here, showing the message plus the exception text and starting
        // no loader.
        try { validUrl = new URL(url); }
        catch (MalformedURLException e)
        {
            tv.setText(String.format(getString(BrowserStrings.view_source_malformed_url), url)+"\n"+e);
            return;
        }

        //Update from worker
        new UrlSourceLoader(this, tv).execute(new URL[]{validUrl});
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;

        // Only item 100, the copy action, is handled; other ids return false.
        if(item.getItemId() == 100)
        {
            TextView tv = (TextView) findViewById(ViewIds.url_source);

            try
            {
                // From Honeycomb the content clipboard is used; older devices fall back to the
                // text ClipboardManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    // +++ HONEYCOMB
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            // +++ Copy HTML text
                            CharSequence html = tv.getText();
                            // Jelly Bean and later copy as HTML, with the URL as clip label and
                            // the text's string form as the plain fallback.
                            ClipData clip = ClipData.newHtmlText(url, html, html.toString());
                            clipboard.setPrimaryClip(clip);
                        }
                        else
                        {
                            // Copy text
                            ClipData clip = ClipData.newPlainText(url, tv.getText());
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                    else
                    {
                        clipboard.setText(tv.getText());
                    }

                }
                else
                {
                    // --- HONEYCOMB, older
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(tv.getText());
                }

                handled = true;
            }
            catch (Exception|OutOfMemoryError e)
            {
                //Notify user
                Toast.makeText(this, BrowserStrings.view_source_insufficient_memory, Toast.LENGTH_LONG).show();
            }
        }

        return handled;
    }
}
