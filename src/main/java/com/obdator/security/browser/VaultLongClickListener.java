/*
 * Opens the LastPass vault on a long press of the vault icon, but only when already logged in.
 */
package com.obdator.security.browser;

import android.view.View;

/**
* onLongClick listener for Lastpass vault icon
*
*/
class VaultLongClickListener implements View.OnLongClickListener {

    final ActivitySecureWebMain activity;

    VaultLongClickListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        if(LastPassHelper.isLoggedIn()) {
            activity.openVault();
        }
        // Returns true even when nothing was opened, so the long press is always consumed.
        return true;
    }
}
