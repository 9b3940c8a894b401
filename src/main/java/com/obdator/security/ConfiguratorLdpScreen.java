/*
 * Paid-licence configurator step that explains device administration and, through onStarted, asks
 * the system to enable WrDeviceAdminReceiver as a device admin. The main text depends on whether
 * the build is branded. Once the admin request returns, onActivityResult opens
 * ConfiguratorCompleteScreen. The upgrade and ldp flags record only whether those extras were
 * present on the launching intent.
 */
package com.obdator.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class ConfiguratorLdpScreen extends SecureActivity {
    boolean isUpgrade = false;
    private boolean isLdp = false;

    @Override
    protected void onResume() {
        super.onResume();
        // On tablets, size the body and button frames programmatically:
        if (isTablet(this)) {
            // Set the body and button frames to the dialog width.
            View parent = findViewById(R.id.body_frame);
            // Each frame is resized only if the layout has it.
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
        ((ImageView)findViewById(R.id.configurator_icon)).setVisibility(View.GONE);
        // hasExtra ignores the extra's value, so any value, even false, sets the flag.
        isUpgrade = getIntent().hasExtra("upgrade");
        isLdp = getIntent().hasExtra("ldp");

        ((TextView)findViewById(R.id.header_text)).setText(R.string.configurator_paid_header);
        TextView mainText = (TextView)findViewById(R.id.main_text);
        if (LicenseManager.isBrandedBuild(this)) {
            mainText.setText(R.string.configurator_paid_text);
        } else {
            mainText.setText(R.string.configurator_free_text);
        }
        ((TextView)findViewById(R.id.footer_text)).setText(R.string.configurator_paid_footer);

        Button next = (Button)findViewById(R.id.next_button);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new LdpScreenNextClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so setup moves on to the complete screen whether admin was
        // granted or declined.
        if (requestCode == 1) {
            startActivity(new Intent(this, ConfiguratorCompleteScreen.class));
        }
    }

    /**
     * Request code 1 ties this launch to onActivityResult; the explanation string appears in the
     * system's admin prompt.
     */
    public void onStarted() {
        ComponentName compName = new ComponentName(this, WrDeviceAdminReceiver.class);
        Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // If the target activity is already in the task, it is brought to the front instead of
        // being started again.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
        i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.ldp_device_admin_additional_info));
        startActivityForResult(i, 1);
    }
}
