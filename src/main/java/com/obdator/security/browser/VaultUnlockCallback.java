package com.obdator.security.browser;

/**
* Runs once the LastPass vault has been unlocked
*
*/
class VaultUnlockCallback implements Runnable {
    final VaultClickListener listener;

    VaultUnlockCallback(VaultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The UI is refreshed before the vault is shown.
        listener.activity.onVaultUnlocked();
        listener.activity.openVault();
    }
}
