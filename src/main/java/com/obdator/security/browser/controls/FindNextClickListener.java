/*
 * Forwards clicks on the match-count button to FindBarController.findNext, which advances only
 * while a later match remains.
 */
package com.obdator.security.browser.controls;

import android.view.View;

/* package-private */ class FindNextClickListener implements View.OnClickListener {

    final FindBarController controller;

    FindNextClickListener(FindBarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.findNext();
    }
}
