/*
 * Drives one status band on the remediation screen, keyed by a RemediationBandState. Construction
 * finds the band's RemediationBox in the activity layout and fills it with an icon, a title and a
 * description; eight states also get an extra click listener. updateVisibility checks the state's
 * condition again and shows or hides the box. A click applies the state's remedy and then calls
 * the activity's onStarted. Depending on the state, that remedy opens a screen, starts a scan,
 * re-enables a shield or preference, or defers to the activity.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdator.engine.ProtectionIntentService;
import com.obdator.security.complete.R;

class RemediationBand
    implements View.OnClickListener
{
  /**
   * The state this band stands for. It selects the branch in every switch below, and the deferred
   * remedies copy it into the activity's pendingAction.
   */
  RemediationBandState band;
  /**
   * Passed in separately from the activity. It is used for the condition checks, preference and
   * shield writes, and most intents.
   */
  private Context context;
  /**
   * Owner screen: it supplies the band views by id and the remedy methods called on click.
   */
  final NewRemediationActivity activity;

  /**
   * The activity's layout must already be set, because initBand looks up the band's view at once
   * and would fail on a null result.
   */
  public RemediationBand(final NewRemediationActivity aActivity, Context c, RemediationBandState state)
  {
	activity = aActivity;
    context = c;
    band = state;
    initBand();
  }

  /**
   * Reads the band's condition again on each call rather than caching it, then shows or hides the
   * band's view to match.
   */
  public void updateVisibility()
  {
    // bid picks the view id. shouldShow starts as true, but every case overwrites it.
    int bid = 0;
    boolean shouldShow = true;

    switch (band)
    {
	  case CriticalState:
		  bid = R.id.bandCriticalState;
		  shouldShow = ColorTheme.hasThreats(context);
		  break;
      case ScanOutOfDate:
        bid = R.id.bandScanOutOfDate;
        shouldShow = ColorTheme.isScanOverdue(context);
        break;
      case ScanScheduleMissing:
        bid = R.id.bandScanScheduleMissing;
        shouldShow = ColorTheme.isScanDisabled(context);
        break;
      case ShieldTurnedOff_Install:
        bid = R.id.bandShieldTurnedOff_Install;
        // Shield bands show when the shield is off, hence the negation.
        shouldShow = !ProtectionIntentService.isInstallEnabled(context);
        break;
      case ShieldTurnedOff_FileSystem:
        bid = R.id.bandShieldTurnedOff_FileSystem;
        shouldShow = !ProtectionIntentService.isFileSystemEnabled(context);
        break;
      case ShieldTurnedOff_Execution:
        bid = R.id.bandShieldTurnedOff_Execution;
        shouldShow = !ProtectionIntentService.isExecutionEnabled(context);
        break;
      case ShieldTurnedOff_Dialer:
        bid = R.id.bandShieldTurnedOff_Dialer;
        shouldShow = !ProtectionIntentService.isDialerEnabled(context);
        break;
      case ShieldTurnedOff_Unksrc:
        bid = R.id.bandShieldTurnedOff_Unksrc;
        shouldShow = ColorTheme.isUnknownSourcesRisk(context);
        break;
      case ShieldTurnedOff_Usbdbg:
        bid = R.id.bandShieldTurnedOff_Usbdbg;
        shouldShow = ColorTheme.isUsbDebugRisk(context);
        break;
      case FeatureUnsafe_Unksrc:
        bid = R.id.bandFeatureUnsafe_Unksrc;
        shouldShow = ColorTheme.isUnknownSourcesFallback(context);
        break;
      case FeatureUnsafe_Usbdbg:
        bid = R.id.bandFeatureUnsafe_Usbdbg;
        shouldShow = ColorTheme.isUsbDebugFallback(context);
        break;
      case SecureBrowsingTurnedOff:
        bid = R.id.bandSecureBrowsingTurnedOff;
        shouldShow = ColorTheme.isSecureBrowsingDisabled(context);
        break;
      case LdpTurnedOff:
        bid = R.id.bandLdpTurnedOff;
        shouldShow = ColorTheme.isLostPhoneUnprotected(context);
        break;
      case PwdProtectTurnedOff:
        bid = R.id.bandPwdProtectTurnedOff;
        shouldShow = ColorTheme.isPasswordProtectionLapsed(context);
        break;
      case PUAState:
        bid = R.id.bandPUAState;
        // Example: with countPuaThreats at 2 and hasThreats false, this band shows. If hasThreats
        // is true it stays hidden and the CriticalState band shows instead, so the two never
        // appear together for one reading.
        shouldShow = (ColorTheme.countPuaThreats(context) > 0 && ! ColorTheme.hasThreats(context) );
        break;
      case DevAdminTurnedOff:
        bid = R.id.bandDevAdminTurnedOff;
        shouldShow = ColorTheme.isDeviceAdminDisabled(context);
        break;
      case LockScreenTurnedOff:
        bid = R.id.bandLockScreenTurnedOff;
        shouldShow = ColorTheme.isLockScreenMissing(context);
        break;
      case EulaReacceptanceNeed:
        bid = R.id.bandEulaReacceptanceNeed;
        shouldShow = ColorTheme.isEulaReaccepted(context);
        break;
      // Every current state has a case here. A state added without one leaves its view untouched
      // here, while initBand throws for it.
      default:
        return;
    }
    // The layout must contain this id, or findViewById returns null and setVisibility throws.
    View v = activity.findViewById(bid);
    v.setVisibility( shouldShow ? View.VISIBLE : View.GONE);
  }

  /**
   * Maps the state to a view id, an icon, two string resources and an optional extra listener,
   * then binds them to the band's RemediationBox.
   */
  private void initBand()
  {
    // Every band uses the yellow icon except CriticalState, which switches to red.
    int icon = R.drawable.statusyellow_sm;
    int hdr = 0, desc = 0, bandId = 0;
    // Stays null for most states. Eight states assign one: the two ShieldTurnedOff audit bands,
    // the two FeatureUnsafe bands, and the Ldp, password, device-admin and lock-screen bands.
    View.OnClickListener lis = null;

    switch (band)
    {
      case CriticalState:
    	  bandId = R.id.bandCriticalState;
    	  icon = R.drawable.statusred_sm;
    	  hdr = R.string.remediation_critical_state_title;
    	  desc = R.string.remediation_critical_state_desc;
    	  break;
      case ScanOutOfDate:
        bandId = R.id.bandScanOutOfDate;
        hdr = R.string.remediation_scan_out_of_date_title;
        desc = R.string.remediation_scan_out_of_date_desc;
        break;
      case ScanScheduleMissing:
        bandId = R.id.bandScanScheduleMissing;
        hdr = R.string.remediation_scan_schedule_missing_title;
        desc = R.string.remediation_scan_schedule_missing_desc;
        break;
      case ShieldTurnedOff_Install:
        bandId = R.id.bandShieldTurnedOff_Install;
        hdr = R.string.remediation_shield_turned_off_install_title;
        desc = R.string.remediation_shield_turned_off_install_desc;
        break;
      case ShieldTurnedOff_FileSystem:
        bandId = R.id.bandShieldTurnedOff_FileSystem;
        hdr = R.string.remediation_shield_turned_off_filesystem_title;
        desc = R.string.remediation_shield_turned_off_filesystem_desc;
        break;
      case ShieldTurnedOff_Execution:
        bandId = R.id.bandShieldTurnedOff_Execution;
        hdr = R.string.remediation_shield_turned_off_execution_title;
        desc = R.string.remediation_shield_turned_off_execution_desc;
        break;
      case ShieldTurnedOff_Dialer:
        bandId = R.id.bandShieldTurnedOff_Dialer;
        hdr = R.string.remediation_shield_turned_off_dialer_title;
        desc = R.string.remediation_shield_turned_off_dialer_desc;
        break;
      case ShieldTurnedOff_Unksrc:
        bandId = R.id.bandShieldTurnedOff_Unksrc;
        hdr = R.string.remediation_shield_turned_off_unksrc_title;
        desc = R.string.remediation_shield_turned_off_unksrc_desc;
        lis = new ShieldUnksrcListener(this);
        break;
      case ShieldTurnedOff_Usbdbg:
        bandId = R.id.bandShieldTurnedOff_Usbdbg;
        hdr = R.string.remediation_shield_turned_off_usbdbg_title;
        desc = R.string.remediation_shield_turned_off_usbdbg_desc;
        lis = new ShieldUsbdbgListener(this);
        break;
      case FeatureUnsafe_Unksrc:
        bandId = R.id.bandFeatureUnsafe_Unksrc;
        hdr = R.string.remediation_feature_unsafe_unksrc_title;
        desc = R.string.remediation_feature_unsafe_unksrc_desc;
        lis = new FeatureUnksrcListener(this);
        break;
      case FeatureUnsafe_Usbdbg:
        bandId = R.id.bandFeatureUnsafe_Usbdbg;
        hdr = R.string.remediation_feature_unsafe_usbdbg_title;
        desc = R.string.remediation_feature_unsafe_usbdbg_desc;
        lis = new FeatureUsbdbgListener(this);
        break;
      case SecureBrowsingTurnedOff:
        bandId = R.id.bandSecureBrowsingTurnedOff;
        hdr = R.string.remediation_secure_browsing_turned_off_title;
        desc = R.string.remediation_secure_browsing_turned_off_desc;
        break;
      case LdpTurnedOff:
        bandId = R.id.bandLdpTurnedOff;
        hdr = R.string.remediation_ldp_turned_off_title;
        desc = R.string.remediation_ldp_turned_off_desc;
        lis = new LdpTurnedOffListener(this);
        break;
      case PwdProtectTurnedOff:
        bandId = R.id.bandPwdProtectTurnedOff;
        hdr = R.string.remediation_pwd_protect_turned_off_title;
        desc = R.string.remediation_pwd_protect_turned_off_desc;
        lis = new PwdProtectListener(this);
        break;
      case PUAState:
        bandId = R.id.bandPUAState;
        hdr = R.string.remediation_pua_state_title;
        desc = R.string.remediation_pua_state_desc;
        break;
      case DevAdminTurnedOff:
        bandId = R.id.bandDevAdminTurnedOff;
        hdr = R.string.remediation_dev_admin_turned_off_title;
        desc = R.string.remediation_dev_admin_turned_off_desc;
        lis = new DevAdminListener(this);
        break;
      case LockScreenTurnedOff:
        bandId = R.id.bandLockScreenTurnedOff;
        hdr = R.string.remediation_lock_screen_turned_off_title;
        desc = R.string.remediation_lock_screen_turned_off_desc;
        lis = new LockScreenListener(this);
        break;
      case EulaReacceptanceNeed:
        bandId = R.id.bandEulaReacceptanceNeed;
        // The EULA band takes its title from about_eula_label and uses R.string.blank as its
        // description.
        hdr = R.string.about_eula_label;
        desc = R.string.blank;
        break;
      default:
        // Only a state with no case reaches this, so construction fails loudly instead of binding
        // an unset box.
        throw new RuntimeException("Bad band specs!!!");
    }

    // The view at bandId must be a CustomLayouts.RemediationBox, or the cast throws
    // ClassCastException.
    CustomLayouts.RemediationBox rb = (CustomLayouts.RemediationBox)activity.findViewById(bandId);
    // This band goes in as the box's main listener. lis goes in as a second listener and may be
    // null.
    rb.setRemediationResources(icon, hdr, desc, this, lis);
  }

  /**
   * Each case applies one remedy and none returns early, so onStarted runs after any case that
   * does not throw.
   */
  @Override
  public void onClick(View v)
  {
    switch (band)
    {
      case CriticalState:
          // Start failures are logged rather than thrown, so onStarted below still runs.
          try
          {
            Intent i; 
            i = new Intent(context, NewAvProtectionActivity.class);
            activity.startActivity(i);
          }
          catch(Exception e)
          {
            Logger.error("ExampleApp", "Could not start activity as instructed", e);
          }
          break;        
    	case ScanOutOfDate:
          try
          {
        	// Without a network no scan is started. An info dialog with the scan_no_network
        	// message is shown instead.
        	if (WebRequestHelper.isNetworkConnected(activity))
        	{
	            Intent i;
	            // The scan is requested from ScanService with the ACTION_COMMAND_START_SCAN action
	            // before the protection screen is opened.
	            i = new Intent("ACTION_COMMAND_START_SCAN").setClass(context, ScanService.class);
	            activity.startService(i);
	            i = new Intent(context, NewAvProtectionActivity.class);
	            activity.startActivity(i);
        	}
        	else
        	{
        		AlertDialog.Builder alert = new AlertDialog.Builder( activity );
    			alert.setTitle(activity.getResources().getString(R.string.info));
    			alert.setIcon( android.R.drawable.ic_dialog_info );
    			 
    			TextView tv = new TextView( activity );
    			tv.setTextColor( Color.WHITE );
    			tv.setTextSize( 18.0f );
    			tv.setPadding( 40, 0, 0, 20 );
    			tv.setText(R.string.scan_no_network );
    			alert.setView( tv );
    			 
    			// A null listener means OK only dismisses the dialog.
    			alert.setPositiveButton(R.string.ok, null);
    			
    			try
    			{
    				// show() throws BadTokenException when the activity's window is no longer
    				// valid. The dialog is then dropped silently.
    				alert.show();
    			}
    			catch (WindowManager.BadTokenException ignore)
    			{
    				
    			}        		
        	}
          }
          catch(Exception e)
          {
            Logger.error("ExampleApp", "Could not start activity as instructed", e);
          }
          break;
        case ScanScheduleMissing:
          // The remedy removes the saved frequency instead of writing a new one, so readers of
          // that key find no stored value.
          PrefsStore.removePref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY");
          break;
        case ShieldTurnedOff_Install:
          // Each shield case turns the matching ProtectionIntentService shield back on in place,
          // without leaving the screen.
          ProtectionIntentService.setInstallEnabled(context, true);
          break;
        case ShieldTurnedOff_FileSystem:
          ProtectionIntentService.setFileSystemEnabled(context, true);
          break;
        case ShieldTurnedOff_Execution:
          ProtectionIntentService.setExecutionEnabled(context, true);
          break;
        case ShieldTurnedOff_Dialer:
          ProtectionIntentService.setDialerEnabled(context, true);
          break;
        case ShieldTurnedOff_Unksrc:
          // Turns the unknown-sources audit preference back on. Opening the device setting belongs
          // to the FeatureUnsafe_Unksrc case.
          PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", true);
          break;
        case ShieldTurnedOff_Usbdbg:
          PrefsStore.setBooleanPref(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", true);
          break;
        case FeatureUnsafe_Unksrc:
          // Both FeatureUnsafe bands hand off to the activity's settings openers.
          activity.openUnknownSourcesSettings();
          break;
        case FeatureUnsafe_Usbdbg:
          activity.openUsbDebuggingSettings();
          break;
        case SecureBrowsingTurnedOff:
          PrefsStore.setBooleanPref(context, "PREF_SHIELDS_SECURE_BROWSING", true);
          break;
        case LdpTurnedOff:
          // LdpTurnedOff, PwdProtectTurnedOff and DevAdminTurnedOff defer to the activity.
          // pendingAction is set before applyPendingRemedy(true) runs, the same way their extra
          // listeners set it before their remedies.
          activity.pendingAction = band;
          activity.applyPendingRemedy(true);
          break;
        case PwdProtectTurnedOff:
          activity.pendingAction = band;
          activity.applyPendingRemedy(true);
          break;
        case PUAState:
          try
          {
            Intent i; 
            // Same destination as CriticalState, but the intent is built from the application
            // context.
            i = new Intent(activity.getApplicationContext(), NewAvProtectionActivity.class);
            activity.startActivity(i);
          }
          catch(Exception e)
          {
            Logger.error("ExampleApp", "Could not start activity as instructed", e);
          }
          break;
        case DevAdminTurnedOff:
          activity.pendingAction = band;
          activity.applyPendingRemedy(true);
          break;
        case LockScreenTurnedOff:
          // Unlike the deferred bands, this case does not set pendingAction. Its extra listener,
          // LockScreenListener, does.
          activity.openLockScreenSettings();
          break;
        case EulaReacceptanceNeed:
          // Here the band only asks the activity to show its re-accept dialog.
          activity.showEulaReacceptDialog();
          break;
        default: break;
    }
    
    activity.onStarted();
  }
}
