/*
 * Reveals the stored LastPass account password on click by writing it into the details activity's
 * password view, with the text color set to black.
 */
package com.obdator.security.browser;

import android.graphics.Color;
import android.view.View;

/**
* onClick listener for revealing LastPass password
*
*/
class LastPassPasswordRevealListener implements View.OnClickListener {

    final ActivityLastPassSiteDetails activity;

    LastPassPasswordRevealListener(ActivityLastPassSiteDetails activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.passwordView.setTextColor(Color.BLACK);
        activity.passwordView.setText(activity.account.password);
    }
}
