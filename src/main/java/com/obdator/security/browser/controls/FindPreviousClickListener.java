/*
 * Forwards clicks on the previous button to FindBarController.findPrevious, which steps back only
 * when the active match is past the first.
 */
package com.obdator.security.browser.controls;

import android.view.View;

/* package-private */ class FindPreviousClickListener implements View.OnClickListener {

    final FindBarController controller;

    FindPreviousClickListener(FindBarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.findPrevious();
    }
}
