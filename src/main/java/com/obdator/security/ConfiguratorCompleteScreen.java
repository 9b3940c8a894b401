/*
 * Final configurator screen. Trial licences first get an activation prompt with the days left and
 * activate and skip buttons, while all other licences go straight to the completion view.
 * showCompleteScreen replaces the texts, hides the activate button, turns the next button into
 * Done with a new listener, and records PREF_CONFIGURATOR_COMPLETE as true, so for trial users the
 * flag is set only once that view is shown. onStarted, which overrides the parent's hook, also
 * shows the completion view.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

public class ConfiguratorCompleteScreen extends KeycodeActivationActivity {
    @Override
    protected void onResume() {
        super.onResume();

        // On tablets, size the body and button frames programmatically:
        if (isTablet(this)) {

            // Set the body and button frames to the dialog width.
            View parent = findViewById(R.id.body_frame);
            // Each frame is resized only if the layout has it; both get the dialog width.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configurator_screen);

        ((ImageView)findViewById(R.id.configurator_icon)).setImageResource(R.drawable.status_complete);

        // Only the Trial type gets the activation prompt; every other type ends setup at once.
        if (LicenseManager.getLicenseType(this) == LicenseType.Trial) {
            self();
        } else {
            showCompleteScreen();
        }
    }

    @Override
    protected void onStarted() {
        showCompleteScreen();
    }

    /**
     * Builds the activation prompt; the footer string is formatted with the value from
     * getDaysLeft, so 14 fills the placeholder with 14.
     */
    private void self() {
        ((TextView)findViewById(R.id.header_text)).setText(R.string.configurator_key_activate_header);
        ((TextView)findViewById(R.id.main_text)).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.footer_text)).setText(getString(R.string.configurator_key_activate_text, LicenseManager.getDaysLeft(this)));

        Button button = (Button)findViewById(R.id.activate_button);
        button.setText(R.string.configurator_key_activate_btn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new CompleteScreenPrimaryClickListener(this));

        // showCompleteScreen later reuses this same button with new text and a new listener,
        // replacing the skip listener.
        button = (Button)findViewById(R.id.next_button);
        button.setText(R.string.configurator_key_skip_btn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new CompleteScreenSecondaryClickListener(this));
    }

    final void showCompleteScreen() {
        ((TextView)findViewById(R.id.header_text)).setText(R.string.configurator_complete_header);
        ((TextView)findViewById(R.id.main_text)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.footer_text)).setText(R.string.configurator_complete_footer);

        findViewById(R.id.activate_button).setVisibility(View.GONE);

        Button button = (Button)findViewById(R.id.next_button);
        button.setText(R.string.done);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new CompleteScreenNextClickListener(this));

        // Written each time this view is shown and never set back to false here.
        PrefsStore.setBooleanPref(this, "PREF_CONFIGURATOR_COMPLETE", true);
    }
}
