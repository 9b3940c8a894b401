package com.obdator.security.browser.controls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/* package-private */ class FindEditorActionListener implements TextView.OnEditorActionListener {

    final FindBarController controller;

    FindEditorActionListener(FindBarController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // Either value submits the search. Any other action returns false so the editor's default
        // handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == KeyEvent.KEYCODE_SEARCH) {
            controller.onSearchSubmit(view);
            return true;
        }
        return false;
    }
}
