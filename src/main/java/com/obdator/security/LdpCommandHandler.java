/*
 * Carries out lost-device commands that arrive from the portal or by SMS. dispatchCommand
 * acknowledges the job and then, if lost-device protection is on, runs locate, scream, lock, wipe
 * or set-lockscreen-message. Each action records its state in PrefsStore flags, shows a
 * notification that opens the LDP log, reports through ActivityReporter, adds an LdpLog entry and
 * logs an analytics event. For an SMS, parseSmsMessage pulls out a command id and checks the
 * password through PasswordCheckTask; onResult then starts command polling. The context and
 * command fields are shared state that each dispatch or parse overwrites and that runnables and
 * callbacks read later.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.obdator.security.complete.R;

import java.util.Map;

public class LdpCommandHandler
  implements ResultCallback
{

  /**
   * The acknowledgement thread starts before the enabled check, so a job is acknowledged even when
   * the command is then ignored. The command argument is passed to the actions as the reply phone
   * number.
   */
  public void dispatchCommand(Context context, int type, String jobId, String payload, String message, String command, Handler handler)
  {
    this.context = context;
    (new Thread(new RemoteCommandRunnable(this, context, jobId))).start();
    if(!PrefsStore.getBooleanPrefOrDefault(this.context, "PREF_SHIELDS_LOST_PHONE"))
    {
      Logger.debug("MobileGuard", "LDP command ignored since LDP is disabled");
    } else
    {
      // Clears the stored reply number and saves the raw payload before any action runs, so each
      // action starts from a fresh "crf" value.
      PrefsStore.setStringPref(this.context, "crf", "");
      PrefsStore.setStringPref(this.context, "PREF_COMMAND_DATA", payload);
      // 1 locate, 2 scream, 3 lock, 4 wipe, 5 lockscreen message; any other type does nothing
      // after the prefs are reset.
      switch(type)
      {
      case 1:
        locateDevice(command, true, jobId, handler);
        break;

      case 2:
        screamDevice(command, true);
        break;

      case 4:
        wipeDevice(command, true);
        break;

      case 3:
        lockDevice(command, true);
        break;

      case 5:
        setLockscreenMessage(message, handler);
        break;
      }
    }
  }

  public boolean handleSmsMessage(Context context, String messageBody)
  {
    return parseSmsMessage(context, messageBody, "");
  }

  /**
   * Returns true when the text is a portal command SMS. Such an SMS must start with a digit 1 to 5
   * and a space and be at least 130 characters after trimming. Shorter or unrecognized text
   * returns false so the message can be handled elsewhere.
   */
  public boolean parseSmsMessage(Context context, String messageBody, String senderNum)
  {
    if(messageBody == null)
      return false;
    this.context = context;
    String body = messageBody.trim().toLowerCase();
    // Reset on every call; onResult later reads whatever value the most recent parse left here.
    commandReceived = false;
    short smsMinLength = 4;
    if(body.length() < smsMinLength)
      return false;
    String prefix = "";
    // The prefix only records which command was recognized for the debug log; the command id is
    // what gets acted on.
    if(body.startsWith("1 "))
      prefix = context.getString(R.string.ldp_command_locate_base);
    else
    if(body.startsWith("2 "))
      prefix = context.getString(R.string.ldp_command_scream_base);
    else
    if(body.startsWith("3 "))
      prefix = context.getString(R.string.ldp_command_lock_base);
    else
    if(body.startsWith("4 "))
      prefix = context.getString(R.string.ldp_command_wipe_base);
    else
    if(body.startsWith("5 "))
      prefix = "smsg ";
    else
      return false;
    // Takes the 128 characters after the "N " header. For example, a 130-character body "3 " plus
    // 128 characters yields exactly those 128; any characters past index 129 are ignored.
    if(prefix.length() > 0 && body.length() >= 130)
    {
      Logger.debug("MobileGuard", "Portal SMS message received: " + prefix);
      Logger.debug("MobileGuard", "SMS received: (" + body.length() + " chars)");
      commandId = body.substring(2, 130);
      Logger.debug("MobileGuard", "commandId extracted: (" + commandId.length() + " chars)");
      commandReceived = true;
    }
    // With protection off, the SMS is still reported as consumed but nothing is run.
    if(!PrefsStore.getBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false) && commandReceived)
      return true;
    // The password check runs with an empty password and the command id. Its result comes back
    // through onResult, which starts command polling only if it passed.
    if(PrefsStore.getBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false) && commandReceived)
      (new PasswordCheckTask(context, false, this)).execute(new String[] {
        "", commandId
      });
    return commandReceived;
  }

  /**
   * Opens an analytics session just for this one event and closes it again, with location
   * reporting turned off first. The shown callers always pass null params.
   */
  protected static void logFlurryEvent(Context context, String id, Map params)
  {
    FlurryAgent.setReportLocation(false);
    Flurry.onStartSession(context);
    Flurry.onEvent(id, params);
    Flurry.onEndSession(context);
  }

  @Override
  public void onResult(boolean passwordCorrect)
  {
    if(passwordCorrect && commandReceived)
      PasswordManager.startCommandPoll(context);
  }

  private void showNotification(int title, String message)
  {
    // Tapping the notification opens the LDP log screen.
    Intent intent = new Intent(context, LDPLogActivity.class);
    NotificationHelper.showNotification(context, R.drawable.icon_info, context.getString(title), message, intent);
  }

  /**
   * Stores the reply number in "crf". If there is one, it sends the "locked" reply on a background
   * thread and clears "crf" again, then sets the "ild" flag. It logs as entry type 1, labelled
   * with either the phone number or the portal-initiated text.
   */
  private void lockDevice(String phoneNumber, boolean portalCommand)
  {
    Logger.debug("MobileGuard", "Lock command received");
    PrefsStore.setStringPref(context, "crf", phoneNumber);
    if(!phoneNumber.equals(""))
    {
      SmsSender sender = new SmsSender(phoneNumber, context.getString(R.string.sms_receiver_locked));
      (new Thread(sender)).start();
      PrefsStore.setStringPref(context, "crf", "");
    }
    PrefsStore.setBooleanPref(context, "ild", true);
    if(!portalCommand)
    {
      showNotification(R.string.sms_receiver_lockdown_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          phoneNumber
      }));
      ActivityReporter.logTrialState(context, phoneNumber);
      LdpLog.addEntry(context, 1, phoneNumber);
    } else
    {
      showNotification(R.string.sms_receiver_lockdown_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          context.getString(R.string.sms_receiver_message_portal_initiated)
      }));
      ActivityReporter.logTrialState(context, "activity_ldp_param_portal");
      LdpLog.addEntry(context, 1, context.getString(R.string.sms_receiver_message_portal_initiated));
    }
    logFlurryEvent(context, "LDP: Remote Lock Received", null);
  }

  private void wipeDevice(String phoneNumber, boolean portalCommand)
  {
    // An unlicensed install does nothing at all: no flags, notification or log entry.
    if(!LicenseManager.isLicensed(context))
      return;
    Logger.debug("MobileGuard", "Wipe command received");
    // The reply SMS is sent on the calling thread and followed by a one-second pause, so it goes
    // out before the "rw" flag is set. It is sent only when device admin is active and a number
    // was given. An interrupted pause is ignored.
    if(DeviceAdminUtils.isDeviceAdminActive(context))
      if(!phoneNumber.equals(""))
      {
        SmsSender sender = new SmsSender(phoneNumber, context.getString(R.string.sms_receiver_wipe_response));
        sender.run();
        try
        {
          Thread.sleep(1000L);
        }
        catch(InterruptedException e) { }
      }
    // Unlike lockDevice, "crf" keeps the reply number here. The wipe is requested through the "rw"
    // flag, and the entry is logged as type 2.
    PrefsStore.setStringPref(context, "crf", phoneNumber);
    PrefsStore.setBooleanPref(context, "rw", true);
    if(!portalCommand)
    {
      showNotification(R.string.sms_receiver_wipe_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          phoneNumber
      }));
      ActivityReporter.logUpdateState(context, phoneNumber);
      LdpLog.addEntry(context, 2, phoneNumber);
    } else
    {
      showNotification(R.string.sms_receiver_wipe_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          context.getString(R.string.sms_receiver_message_portal_initiated)
      }));
      ActivityReporter.logUpdateState(context, "activity_ldp_param_portal");
      LdpLog.addEntry(context, 2, context.getString(R.string.sms_receiver_message_portal_initiated));
    }
    logFlurryEvent(context, "LDP: Remote Wipe Received", null);
  }

  private void screamDevice(String phoneNumber, boolean portalCommand)
  {
    Logger.debug("MobileGuard", "Scream command received");
    // Sets the reply number, the "ild" flag and the "is" flag, then logs the entry as type 3.
    PrefsStore.setStringPref(context, "crf", phoneNumber);
    PrefsStore.setBooleanPref(context, "ild", true);
    PrefsStore.setBooleanPref(context, "is", true);
    if(!portalCommand)
    {
      showNotification(R.string.sms_receiver_scream_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          phoneNumber
      }));
      ActivityReporter.logShieldState(context, phoneNumber);
      LdpLog.addEntry(context, 3, phoneNumber);
    } else
    {
      showNotification(R.string.sms_receiver_scream_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          context.getString(R.string.sms_receiver_message_portal_initiated)
      }));
      ActivityReporter.logShieldState(context, "activity_ldp_param_portal");
      LdpLog.addEntry(context, 3, context.getString(R.string.sms_receiver_message_portal_initiated));
    }
    logFlurryEvent(context, "LDP: Scream Received", null);
  }

  private void locateDevice(String phoneNumber, boolean portalCommand, String jobId, Handler handler)
  {
    Logger.debug("MobileGuard", "Locate command received");
    PrefsStore.setStringPref(context, "crf", phoneNumber);
    PrefsStore.setBooleanPref(context, "ild", true);
    String actualRecipient = phoneNumber;
    // Portal commands send the location to "web" instead of a phone number. The finder runs on its
    // own thread with the job id and handler, and the entry is logged as type 4.
    if(portalCommand)
      actualRecipient = "web";
    LocationFinder finder = new LocationFinder(context, actualRecipient, jobId, handler);
    (new Thread(finder)).start();
    if(!portalCommand)
    {
      showNotification(R.string.sms_receiver_locate_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          phoneNumber
      }));
      ActivityReporter.logScanState(context, phoneNumber);
      LdpLog.addEntry(context, 4, phoneNumber);
    } else
    {
      showNotification(R.string.sms_receiver_locate_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
          context.getString(R.string.sms_receiver_message_portal_initiated)
      }));
      ActivityReporter.logScanState(context, "activity_ldp_param_portal");
      LdpLog.addEntry(context, 4, context.getString(R.string.sms_receiver_message_portal_initiated));
    }
    logFlurryEvent(context, "LDP: Locate Received", null);
  }

  /**
   * Always treated as portal-initiated. The pref update is posted to the handler's thread, and the
   * entry is logged as type 1, the same as a lock, with the same trial-state report.
   */
  private void setLockscreenMessage(String message, Handler handler)
  {
    Logger.debug("MobileGuard", "Set lockscreen message command received");
    handler.post(new LockscreenMessageRunnable(this, message));
    showNotification(R.string.sms_receiver_lockdown_notification_title, String.format(context.getString(R.string.sms_receiver_locate_notification_body), new Object[] {
        context.getString(R.string.sms_receiver_message_portal_initiated)
    }));
    ActivityReporter.logTrialState(context, "activity_ldp_param_portal");
    LdpLog.addEntry(context, 1, context.getString(R.string.sms_receiver_message_portal_initiated));
  }

  /**
   * Replaced by every dispatchCommand and parseSmsMessage call; LockscreenMessageRunnable and
   * onResult use whichever context is current when they run.
   */
  protected Context context;
  protected String commandId;
  protected boolean commandReceived;
}
