/*
 * Keeps the find bar in step with edits to its text field. Each change records whether the field
 * is empty, switches back to search mode and clears old matches. The updateButtons call inside
 * clearMatches then shows the search button, enabled only for a non-empty query.
 */
package com.obdator.security.browser.controls;

import android.text.Editable;
import android.text.TextWatcher;

/* package-private */ class FindTextWatcher implements TextWatcher {

    final FindBarController controller;

    FindTextWatcher(FindBarController controller) {
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        controller.queryEmpty = s.length() == 0;
        controller.searchMode = true;
        controller.clearMatches();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
