/*
 * Site list entry built from an LPAccount's name and url, with no icon; opening it launches the
 * secure browser with that url and the account's aid.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.content.Intent;

import com.dranenix.LPAccount;

public class LastPassSiteEntry extends SiteEntry {
    private LPAccount account = null;

    public LastPassSiteEntry(LPAccount account) {
        super(account.name, account.url, null);

        this.account = account;
    }

    public void openInBrowser(Context context) {
        Intent intent = new Intent(context, ActivitySecureWebMain.class);

        String url = account.url;
        int i = url.indexOf("://");
        if (i == -1 || i > 10) {
            url = "http://" + url;
        }

        intent.putExtra("url", url);
        intent.putExtra("aid", account.aid);

        context.startActivity(intent);
    }

    public LPAccount getAccount() {
        return account;
    }
}
