/*
 * Forwards clicks on the find bar's close button to FindBarController.close, which clears matches,
 * hides the keyboard and hides the bar.
 */
package com.obdator.security.browser.controls;

import android.view.View;

/* package-private */ class FindCloseClickListener implements View.OnClickListener {

    final FindBarController controller;

    FindCloseClickListener(FindBarController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.close();
    }
}
