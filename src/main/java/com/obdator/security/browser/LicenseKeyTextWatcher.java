package com.obdator.security.browser;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Keeps the licence key field in capitals, as keys are issued; a keyboard may ignore the
 * capital-characters input type.
 */
class LicenseKeyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String upper = text.toUpperCase(Locale.US);
        // Replacing triggers this method again, which then finds nothing left to change.
        if (!text.equals(upper))
            s.replace(0, s.length(), upper);
    }
}
