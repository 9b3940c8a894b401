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

        // The search action or a hardware Enter/Search key submits the search. Any other action returns
        // false so the editor's default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                controller.onSearchSubmit(view);
            }
            return true;
        }
        return false;
    }
}
