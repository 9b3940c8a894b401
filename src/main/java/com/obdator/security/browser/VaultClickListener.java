/*
 * Handles a click on the vault icon. When LastPass is not logged in, it passes VaultUnlockCallback
 * to LastPassHelper.runWhenUnlocked; that callback calls onVaultUnlocked and then opens the vault.
 * Otherwise the click opens the icon's context menu.
 */
package com.obdator.security.browser;

import android.view.View;

/**
* onClick listener for vault icon
*
*/
class VaultClickListener implements View.OnClickListener {

    final ActivitySecureWebMain activity;

    VaultClickListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(!LastPassHelper.isLoggedIn()) {
            LastPassHelper.runWhenUnlocked(activity, new VaultUnlockCallback(this), null);
        } else {
            activity.openContextMenu(view);
        }
    }
}
