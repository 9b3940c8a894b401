/*
 * Submits the find input's text when the search button is clicked, but only while the controller
 * is in search mode; otherwise the click does nothing.
 */
package com.obdator.security.browser.controls;

import android.view.View;

/* package-private */ class FindSearchClickListener implements View.OnClickListener {

    final FindBarController controller;

    FindSearchClickListener(FindBarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        if (controller.searchMode) {
            controller.onSearchSubmit(controller.findInput);
        }
    }
}
