package com.obdator.security.browser.controls;

/**
 * Listener interface for click events on the URL text field.
 */
public interface UrlAddressListener {

    /**
     * Each callback fires on a down-press over its icon, and that press is then cancelled for the
     * text field.
     */
    public void onRefreshClick();

    public void onStopClick();

    public void onSecureClick();
}
