/*
 * Inspects incoming WAP push broadcasts of MMS type and aborts the ones from blocked senders. The
 * sender number is scraped from the raw PDU bytes read as text, taken from the 15 characters just
 * before "/TYPE". When call blocking is enabled, the number goes to shouldBlockSender. That method
 * checks the block list or the block-unknown setting, aborts the broadcast, posts a notification,
 * writes a block-log entry and reports the event. A build option can switch the whole receiver
 * off.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.Date;

public class MMSReceiver extends AnalyticsReceiver
{

    /**
     * Set at the start of each onReceive and read by shouldBlockSender, which takes no context
     * argument.
     */
    protected Context context = null;
    protected static ArrayList pendingMessages = new ArrayList();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        // When this build option is on, every broadcast is ignored.
        if(BuildOptions.getBoolean(context, "hideFeatureCallSMSBlock"))
        {
            return;
        }
        Logger.debug("MMS received: " + intent.getAction());
        if(intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED"))
        {
            Bundle myBundle = intent.getExtras();
            if(myBundle != null)
            {
                try
                {
                    // Only the MMS content type is parsed; any exception here, including a missing
                    // type, falls to the catch below.
                    if(intent.getType().trim().equalsIgnoreCase("application/vnd.wap.mms-message"))
                    {
                        byte pduData[] = myBundle.getByteArray("data");
                        // The PDU bytes are decoded as text with the platform default charset,
                        // only so indexOf can search them.
                        String pduText = new String(pduData);
                        Logger.debug("Buffer: " + pduText);
                        int pduMSISDNPosition = pduText.indexOf("/TYPE");
                        // Requires more than 15 characters before "/TYPE" so the fixed
                        // 15-character window fits.
                        if(pduMSISDNPosition > 0 && pduMSISDNPosition - 15 > 0)
                        {
                            String senderNumber = pduText.substring(pduMSISDNPosition - 15, pduMSISDNPosition);
                            // A plus after the first character starts the number: for
                            // "ab/+12025550123", plusOffset is 3 and the number becomes
                            // "+12025550123". A plus at index 0 falls through to the digit scan.
                            int plusOffset = senderNumber.indexOf("+");
                            if(plusOffset > 0)
                            {
                                senderNumber = senderNumber.substring(plusOffset);
                            } else
                            {
                                // Walks back over trailing digits to the first non-digit and keeps
                                // what follows: "PLMN=4155550100" stops at '=' (index 4) and keeps
                                // "4155550100". If the last character is not a digit the number
                                // becomes empty; if all 15 are digits it is kept whole.
                                for(int position = senderNumber.length() - 1; position >= 0; position--)
                                {
                                    if(Character.isDigit(senderNumber.charAt(position)))
                                    {
                                        continue;
                                    }
                                    if(position < senderNumber.length() - 1)
                                    {
                                        senderNumber = senderNumber.substring(position + 1);
                                        break;
                                    } else
                                    {
                                        senderNumber = "";
                                    }
                                    break;
                                }

                            }
                            if(senderNumber.trim().length() != 0)
                            {
                                // Now senderNumber is the originating MSISDN
                                Logger.debug("Mobile Number: " + senderNumber);
                                // check to see if we need to block this message

                                if(PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_ENABLED"))
                                {
                                    // The body is passed as empty because the MMS text is not
                                    // parsed.
                                    if(shouldBlockSender(senderNumber, ""))
                                    {
                                        abortBroadcast();
                                    }
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any parsing failure is only logged, and the broadcast continues unblocked.
                    Logger.debug("MMS data Exception caught", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns true when the message was blocked. The first branch needs a listed sender and a
     * gating preference. That preference is call blocking when full blocking is supported, and the
     * detect preference otherwise.
     */
    private boolean shouldBlockSender(String senderAddress, String smsBody)
    {
        boolean block = false;
        boolean hasSubscription = AndroidVersions.isFullCallBlockingSupported();
        // see if the sender is on the block list
        if((hasSubscription ? PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_ENABLED")
                : PrefsStore.getBooleanPrefOrDefault(context, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS"))
                && senderAddress != null
                && BlockListStore.findEntryIndex(context, senderAddress) >= 0)
        {
            abortBroadcast();
            // A stored name of "Unknown" is replaced with the address so notifications always show
            // something readable.
            int senderIndex = BlockListStore.findEntryIndex(context, senderAddress);
            String senderName = BlockListStore.getEntryName(context, senderIndex);
            if(senderName.compareTo("Unknown") == 0)
                senderName = senderAddress;

            // Supported devices get the "blocked" notification text; others get the "noblock"
            // variants.
            if(hasSubscription)
            {
                NotificationHelper.showNotification(context,
                        R.drawable.icon_info,
                        String.format(context.getString(R.string.sms_receiver_message_blocked_notification_title), senderName),
                        String.format(context.getString(R.string.sms_receiver_message_blocked_notification_body), senderName),
                        new Intent(context, BlockLogActivity.class));
            }
            else
            {
                String title = String.format(context.getString(R.string.sms_receiver_message_blocked_notification_title_noblock), senderName);
                String body = String.format(context.getString(R.string.sms_receiver_message_blocked_notification_body_noblock), senderName);
                NotificationHelper.showNotification(context,
                        R.drawable.icon_info,
                        title,
                        body,
                        new Intent(context, BlockLogActivity.class));
            }

            // Log type 1 with the current time; the name is stored blank when it just repeats the
            // address.
            BlockLogStore.addEntry(context, 1,
                    new Date().getTime(),
                    senderAddress,
                    senderName.equals(senderAddress) ? "" : senderName, smsBody);

            ActivityReporter.logSubscriptionState(context, senderAddress, !hasSubscription);
            logFlurryEvent(context, "Call Blocking: MMS Message Blocked from Specified #", null);
            block = true;
        }
        else if(senderAddress == null || senderAddress.trim().length() == 0)
        {
            // if they blocked all "Unknown" numbers
            boolean blockUnknownNumbers = PrefsStore.getBooleanPrefOrDefault(context,
                    "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS");
            // and they have a subscription or detection of blocked numbers enabled
            if(blockUnknownNumbers &&
                    (hasSubscription || PrefsStore.getBooleanPrefOrDefault(context, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS")))
            {

                NotificationHelper.showNotification(context,
                        R.drawable.icon_info,
                        context.getString(R.string.sms_receiver_unknown_message_blocked_notification_title),
                        context.getString(R.string.sms_receiver_unknown_message_blocked_notification_body_noblock),
                        new Intent(context, BlockLogActivity.class));

                abortBroadcast();
                block = true;
                // The unknown-sender log entry has a null address and blank name.
                BlockLogStore.addEntry(context, 1,
                        new Date().getTime(),
                        null,
                        "",
                        smsBody);

                ActivityReporter.logSubscriptionState(context, "activity_call_blocked_param_unknown", !hasSubscription);
                logFlurryEvent(context, "Call Blocking: MMS Message Blocked from Withheld #", null);
            }
        }
        return block;
    }

}
