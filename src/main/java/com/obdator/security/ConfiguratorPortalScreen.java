/*
 * Shows a fixed, text-only configurator page with no icon and a single next button handled by
 * PortalScreenClickListener. On tablets, onResume sets the body and button frames to the dialog
 * width, skipping any frame the layout lacks.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class ConfiguratorPortalScreen extends SecureActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // On tablets, size the body and button frames programmatically:
        if (isTablet(this)) {
            // Set the body and button frames to the dialog width.
            View parent = findViewById(R.id.body_frame);
            if (parent != null) {
                ViewGroup.LayoutParams params = parent.getLayoutParams();
                // getDialogSize is called for each frame, so both frames end up with the same
                // width.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configurator_screen);
        ((ImageView)findViewById(R.id.configurator_icon)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.header_text)).setText(R.string.configurator_ldp_header);
        ((TextView)findViewById(R.id.main_text)).setText(R.string.configurator_ldp_text);
        ((TextView)findViewById(R.id.footer_text)).setText(R.string.configurator_ldp_footer);

        Button next = (Button)findViewById(R.id.next_button);
        next.setVisibility(View.VISIBLE);
        // The next button is made visible here because this page relies on it as its only way
        // forward.
        next.setOnClickListener(new PortalScreenClickListener(this));
    }
}
