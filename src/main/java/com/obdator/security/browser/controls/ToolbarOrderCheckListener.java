/*
 * Calls back into ActivityToolbarOrder whenever the checked radio button changes, so the top, up,
 * down and bottom buttons match the new selection's position.
 */
package com.obdator.security.browser.controls;

import android.widget.RadioGroup;

/* package-private */ class ToolbarOrderCheckListener implements RadioGroup.OnCheckedChangeListener {

    final ActivityToolbarOrder activity;

    ToolbarOrderCheckListener(ActivityToolbarOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        activity.updateButtons();
    }
}
