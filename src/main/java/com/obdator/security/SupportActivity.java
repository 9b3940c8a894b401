/*
 * Builds a support screen whose buttons each get a listener built with this activity, so a click
 * can call back into it. The package-private show methods build text-entry dialogs, prefill them
 * with the current value, and pass the EditText to the OK listener so it can read what was typed.
 * The static portalHttpsEnabled flag is read from PasswordManager.isHttps() in onCreate and sets
 * the HTTPS toggle's label. Because it is static, every instance shares the last value read.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

public class SupportActivity extends SecureActivity {
    
    /**
     * Static and package-private, so code in this package sees one shared value. onCreate
     * overwrites it each time the screen is built.
     */
    static boolean portalHttpsEnabled;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, since lookups before this
        // return null.
        setContentView(R.layout.support);
        setupTopBand();
        
        Button button = (Button) this.findViewById(R.id.supportResetLastScan);
        button.setOnClickListener(new ResetLastScanListener(this));
        
        button = (Button) this.findViewById(R.id.supportResetLicenseInfo);
        button.setOnClickListener(new ResetLicenseInfoListener(this));
                
        button = (Button) this.findViewById(R.id.supportSetLicenseServerHost);
        button.setOnClickListener(new SetLicenseServerHostListener(this));
        
        // The two LP server buttons get listeners only for the Complete license type. Other types
        // hide them with GONE, so they take no layout space and cannot be clicked.
        if (LicenseManager.getLicenseType(this) == LicenseType.Complete) {
            findViewById(R.id.supportResetLPServer).setVisibility(View.VISIBLE);
            findViewById(R.id.supportSetLPServer).setVisibility(View.VISIBLE);
            button = (Button) this.findViewById(R.id.supportResetLPServer);
            button.setOnClickListener(new ResetLpServerListener(this));
            button = (Button) this.findViewById(R.id.supportSetLPServer);
            button.setOnClickListener(new SetLpServerListener(this));
        } else {
            findViewById(R.id.supportResetLPServer).setVisibility(View.GONE);
            findViewById(R.id.supportSetLPServer).setVisibility(View.GONE);
        }
        
        button = (Button) this.findViewById(R.id.supportForceLicenseCheck);
        button.setOnClickListener(new ForceLicenseCheckListener(this));
        
        button = (Button) this.findViewById(R.id.supportSetMobilePortal);
        button.setOnClickListener(new SetMobilePortalListener(this));
        
        button = (Button) this.findViewById(R.id.supportRemoveAllAlerts);
        button.setOnClickListener(new RemoveAllAlertsListener(this));
        
        button = (Button) this.findViewById(R.id.supportResetDeviceID);
        button.setOnClickListener(new ResetDeviceIdListener(this));
        
        button = (Button) this.findViewById(R.id.supportSetDeviceID);
        button.setOnClickListener(new SetDeviceIdListener(this));
        
        button = (Button) this.findViewById(R.id.supportToggleDeviceAdmin);
        button.setOnClickListener(new ToggleDeviceAdminListener(this));
        
        button = (Button) this.findViewById(R.id.supportTogglePortalHTTPS);
        // Read before the label is chosen, so the text matches the current state.
        portalHttpsEnabled = PasswordManager.isHttps();
        
        // The label offers the opposite action: if HTTPS is on, the button reads as turning it
        // off, and the reverse.
        if(portalHttpsEnabled) {
        	button.setText(getString(R.string.support_toggle_portal_https_off));
        } else {
        	button.setText(getString(R.string.support_toggle_portal_https_on));
        }
        // The listener is given the button as well, so it can change the label after a toggle.
        button.setOnClickListener(new TogglePortalHttpsListener(this,button));
        
    }
    
    /**
     * The field is prefilled with the current license server host. Cancel has a null listener, so
     * clicking it only closes the dialog.
     */
    final void showLicenseServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText textEdit = new EditText(this);
        textEdit.setWidth(300);
        textEdit.setHint(this.getString(R.string.support_license_server_hint));
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        textEdit.setText(LicenseManager.getLicenseServerHost(this));
        builder.setView(textEdit);
        builder.setTitle(this.getString(R.string.support_license_server_title));
        builder.setPositiveButton(this.getString(R.string.ok), new LicenseServerSaveListener(this, textEdit));
        builder.setNeutralButton(this.getString(R.string.cancel), null);
        builder.show();
    }
    
    final void showLpServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText textEdit = new EditText(this);
        textEdit.setWidth(300);
        textEdit.setHint(this.getString(R.string.support_lp_server_hint));
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // An empty stored value falls back to the fixed template URL as the prefilled text. It is
        // not saved unless the user confirms with OK.
        String host = PrefsStore.getStringPrefOrDefault(this, "PREF_LP_SVR");
        if (host.length() > 0) {
            textEdit.setText(host);
        } else {
            textEdit.setText("https://<default host>/");
        }
        builder.setView(textEdit);
        builder.setTitle(this.getString(R.string.support_lp_server_title));
        builder.setPositiveButton(this.getString(R.string.ok), new LpServerSaveListener(this, textEdit));
        builder.setNeutralButton(this.getString(R.string.cancel), null);
        builder.show();
    }
    
    final void resetLpServer() {
        // Once the pref is removed, the next showLpServerDialog shows the template text again.
        PrefsStore.removePref(this, "PREF_LP_SVR");
        Toast.makeText(this, R.string.support_lp_server_reset, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Unlike the other dialogs, Cancel here has its own listener, and the host is looked up with
     * the application context.
     */
    final void showMobilePortalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText textEdit = new EditText(this);
        textEdit.setWidth(300);
        textEdit.setHint(this.getString(R.string.support_mobile_portal_hint));
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        textEdit.setText(PasswordManager.getMobilePortalHost(this.getApplicationContext()));
        builder.setView(textEdit);
        builder.setTitle(this.getString(R.string.support_mobile_portal_title));
        builder.setPositiveButton(this.getString(R.string.ok), new MobilePortalSaveListener(this, textEdit));
        builder.setNeutralButton(this.getString(R.string.cancel), new MobilePortalCancelListener(this));
        builder.show();
    }
    
    /**
     * Prefilled with the account name from LicenseManager; OK passes the typed text to
     * DeviceIdSaveListener.
     */
    final void showDeviceIdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText textEdit = new EditText(this);
        textEdit.setWidth(300);
        textEdit.setHint(this.getString(R.string.support_device_id_hint));
        textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        textEdit.setText(LicenseManager.getAccountName(this));
        builder.setView(textEdit);
        builder.setTitle(this.getString(R.string.support_device_id_title));
        builder.setPositiveButton(this.getString(R.string.ok), new DeviceIdSaveListener(this, textEdit));
        builder.setNeutralButton(this.getString(R.string.cancel), new DeviceIdCancelListener(this));
        builder.show();
    }
    
    private void setupTopBand() {
        CustomLayouts.BreadCrumbs topBand = (CustomLayouts.BreadCrumbs) findViewById(R.id.topBand);
        // The breadcrumb shows the support title and a back icon; tapping it runs the listener
        // from createFinishListener.
        topBand.setCrumb(R.string.support_title, R.drawable.ic_menu_back, createFinishListener());
    }
}
