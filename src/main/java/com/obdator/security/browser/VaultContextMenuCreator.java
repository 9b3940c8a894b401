/*
 * Builds the vault icon's context menu. It sets the vault header title, then lets the main
 * activity add the vault entries through addVaultItems.
 */
package com.obdator.security.browser;

import android.view.ContextMenu;
import android.view.View;

/**
* creates menu when vault icon is clicked
*
*/
class VaultContextMenuCreator implements View.OnCreateContextMenuListener {

    final ActivitySecureWebMain activity;

    VaultContextMenuCreator(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // create context menu
        menu.setHeaderTitle(BrowserStrings.browser_vault_menu);
        activity.addVaultItems(menu);
    }

}
