/*
 * Welcome screen of the configurator, built from the main_new layout, with two click targets that
 * each get their own listener. On tablets, onResume sizes the body and button frames to the dialog
 * width.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdator.security.complete.R;

public class ConfiguratorWelcomeScreen extends SecureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_new);

        LinearLayout accountLayout = (LinearLayout)findViewById(R.id.viewgroup_email);
        // Passes null as the value for the account group; StoreHelper decides what the group shows
        // then.
        StoreHelper.setTextOrHide(this, accountLayout, null);

        findViewById(R.id.link).setOnClickListener(new WelcomeScreenFirstClickListener(this));
        findViewById(R.id.button).setOnClickListener(new WelcomeScreenSecondClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On tablets, size the body and button frames programmatically:
        if (isTablet(this)) {

            // Set the body and button frames to the dialog width.
            View parent = findViewById(R.id.body_frame);
            // Either frame may be absent from this layout, so each one is checked for null before
            // resizing.
            if (parent != null) {
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                params.width = getDialogSize(this);
                parent.setLayoutParams(params);
            }

            View buttonParent = findViewById(R.id.button_frame);
            if (buttonParent != null) {
                ViewGroup.LayoutParams params = buttonParent.getLayoutParams();
                params.width = getDialogSize(this);
                buttonParent.setLayoutParams(params);
            }
        }
    }
}
