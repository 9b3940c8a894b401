/*
 * Screens each incoming SMS in the ordered SMS_RECEIVED broadcast and aborts the broadcast when a
 * message should be blocked. onReceive unpacks the PDUs into SmsMessage objects, and checkMessages
 * runs each one through a block-list check on the originating address, a block-list name check on
 * the email sender and the LdpCommandHandler content parser, in that order. Messages that pass are
 * queued for link scanning, which runs on an SmsProcessingThread while the receiving thread waits
 * on lock for at most five seconds. scanLinks reports back through onMaliciousLinkFound or
 * notifyScanDone, which share resultReady, blockedByLink and the last* fields under lock.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlGuard;
import com.obdator.engine.url.UrlIgnoreList;
import com.obdator.security.complete.R;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SMSReceiver extends AnalyticsReceiver {
    /**
     * Monitor guarding resultReady, blockedByLink and the last* fields, which the scanning thread
     * writes and waitForLinkScan reads.
     */
    private Object lock = new Object();
    private boolean resultReady = false;
    private boolean blockedByLink = false;
    protected Context context;

    /**
     * Details of the first malicious link found; they only mean something when blockedByLink is
     * true.
     */
    private String lastUrl;
    private String lastMessageBody;
    private String lastSenderNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because every helper below reads context rather than taking it as a
        // parameter.
        this.context = context;

        // With both features hidden nothing is checked, so the broadcast goes on unaltered.
        if (BuildOptions.getBoolean(context, "hideFeatureLDP")
            && BuildOptions.getBoolean(context, "hideFeatureCallSMSBlock"))
        {
            return;
        }

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            handlePdus(intent.getExtras());
        }
    }

    private void handlePdus(Bundle bundle) {
        if (bundle != null) {
            // Each element is the raw byte PDU of one message part; a long SMS arrives as several
            // PDUs, and each becomes its own SmsMessage here.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] message = new SmsMessage[pdus.length];

            for (int i=0; i<message.length; i++) {
                message[i] = (SmsMessage.createFromPdu((byte[]) pdus[i]));
            }

            if (checkMessages(message)) { // It was unsafe or from a blocked user
                // Aborting the ordered broadcast keeps lower-priority receivers from getting the
                // message.
                abortBroadcast();
            }
        }
    }

    private boolean checkMessages(SmsMessage[] messages) {
        HashMap urls = new HashMap();
        boolean messageIsNotSafe = false;
        // Read once, before the loop, so every message in this broadcast uses the same setting.
        boolean checkLinks = PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS");

        for (SmsMessage msg : messages) {
            String body = msg.getMessageBody();
            String email = msg.getEmailFrom();
            // num stays null if getOriginatingAddress throws, and blockUnknownNumber then handles
            // it as a withheld number.
            String num = null;

            try {
                // getOriginatingAddress() may throw, so guard it.
                num = msg.getOriginatingAddress();
            }   catch(Exception e) {
            }

            // The checks stop at the first hit, so a message already blocked by number is never
            // passed to the content parser.
            if (blockUnknownNumber(num, body)) {
                messageIsNotSafe = true;
            } else if (blockKnownNumber(email, body)) {
                messageIsNotSafe = true;
            } else if (checkMessageContent(body, num)) {
                messageIsNotSafe = true;
                continue;
            }

            // If url scanning is enabled and we aren't already blocking this
            // message, then save it for later.
            if (checkLinks && !messageIsNotSafe) {
                // Keyed by body, so two messages with identical text collapse into one entry and
                // the later sender number wins. Because messageIsNotSafe is never reset, once any
                // message in the batch is blocked, later messages are no longer queued.
                urls.put(body, num);
            }
        }

        // Check links for all the non-blocked messages
        if (urls.size() > 0) {
            // OR-ing keeps a block already found by number or content even when the scan finds
            // nothing.
            messageIsNotSafe |= waitForLinkScan(urls);
        }
        return messageIsNotSafe;
    }

    /**
     * Looks up the email sender by entry name in the block list; it only runs when call blocking
     * is enabled, and a null sender never matches.
     */
    private boolean blockKnownNumber(String emailAddress, String messageBody) {
        if (PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_ENABLED")) {
            boolean subscribed = AndroidVersions.isFullCallBlockingSupported();

            String number = emailAddress;
            if (number != null) {
                int entryIndex = BlockListStore.findEntryIndexByName(context, number);
                if (entryIndex >= 0) {
                    String name = BlockListStore.getEntryName(context, entryIndex);
                    // A stored name of "Unknown" is replaced by the sender for display, and the
                    // log then gets an empty name because it equals the number.
                    if (name.compareTo("Unknown") == 0) {
                        name = number;
                    }
                    NotificationHelper.showNotification(context,
                            R.drawable.icon_info,
                            String.format(context.getString(R.string.sms_receiver_message_blocked_notification_title), name),
                            String.format(context.getString(R.string.sms_receiver_message_blocked_notification_body), name),
                            new Intent(context, BlockLogActivity.class));

                    // Add to log
                    BlockLogStore.addEntry(context,
                            1,
                            new Date().getTime(),
                            number,
                            name.equals(number) ? "" : name, // only pass the name if it is different to the number
                            messageBody);

                    ActivityReporter.logSubscriptionState(context, number, !subscribed);
                    logFlurryEvent(context, "Call Blocking: SMS Message Blocked from Specified email", null);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles two cases: a sender found in the block list, or a null or blank sender. The first
     * needs PREF_CALL_BLOCKING_ENABLED when full call blocking is supported and
     * PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS otherwise; a non-blank sender not in the list returns
     * false.
     */
    private boolean blockUnknownNumber(String emailAddress, String messageBody) {
        boolean ret = false;

        boolean subscribed = AndroidVersions.isFullCallBlockingSupported();

        boolean doIt = subscribed ? PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_ENABLED") :
            PrefsStore.getBooleanPrefOrDefault(context, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS");

        if (doIt && emailAddress != null && BlockListStore.findEntryIndex(context, emailAddress) >= 0) {
            // If we've got it in the blacklist, block it (whether we're subbed or not)
            String name = BlockListStore.getEntryName(context, BlockListStore.findEntryIndex(context, emailAddress));
            if (name.compareTo("Unknown") == 0) {
                name = emailAddress;
            }

            // The notification uses the _noblock strings when full call blocking is not supported,
            // yet the method still returns true.
            NotificationHelper.showNotification(context,
                R.drawable.icon_info,
                String.format(
                    subscribed ? context.getString(R.string.sms_receiver_message_blocked_notification_title) :
                    context.getString(R.string.sms_receiver_message_blocked_notification_title_noblock),
                    name),
                String.format(
                    subscribed ? context.getString(R.string.sms_receiver_message_blocked_notification_body) :
                    context.getString(R.string.sms_receiver_message_blocked_notification_body_noblock),
                    name),
                new Intent(context, BlockLogActivity.class));

            // Add to log
            BlockLogStore.addEntry(context,
                1,
                new Date().getTime(),
                emailAddress,
                name.equals(emailAddress) ? "" : name, // only pass the name if it is different to the number
                messageBody);

            ActivityReporter.logSubscriptionState(context, emailAddress, !subscribed);
            logFlurryEvent(context, "Call Blocking: SMS Message Blocked from Specified #", null);

            ret = true;

        } else if (emailAddress == null || emailAddress.trim().length() == 0) {
            // No number was given - block if this is enabled AND (subscribed || SMS blacklist check is enabled)

            doIt = PrefsStore.getBooleanPrefOrDefault(context, "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS");
            // For a withheld sender the unknown-numbers pref must be on, and without full call
            // blocking support the blocked-numbers detection pref must be on as well.
            if (doIt) {
                if (!subscribed) {
                    doIt = PrefsStore.getBooleanPrefOrDefault(context, "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS");
                }
            }

            if (doIt) {
                // Show notification
                NotificationHelper.showNotification(context,
                    R.drawable.icon_info,
                    context.getString(R.string.sms_receiver_unknown_message_blocked_notification_title),
                    context.getString(R.string.sms_receiver_unknown_message_blocked_notification_body_noblock),
                    new Intent(context, BlockLogActivity.class));

                // Add to log without a number
                BlockLogStore.addEntry(context,
                    1,
                    new Date().getTime(),
                    null,
                    "",
                    messageBody);

                ActivityReporter.logSubscriptionState(context, "activity_call_blocked_param_unknown", !subscribed);
                logFlurryEvent(context, "Call Blocking: SMS Message Blocked from Withheld #", null);

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Returns true when the content parser claims the message; checkMessages then marks it not
     * safe and does not queue it for link scanning.
     */
    private boolean checkMessageContent(String body, String number) {
        return (new LdpCommandHandler()).parseSmsMessage(context, body, number);
    }

    /**
     * Linkify marks the web URLs in each queued body, and each URL is scanned unless its
     * lowercased form is in UrlIgnoreList. Only Phishing, KnownBadDomain and KnownBadPage count as
     * malicious; the first such link is reported through onMaliciousLinkFound and the method
     * returns at once, leaving the remaining bodies unscanned.
     */
    final void scanLinks(HashMap urls) {
        Iterator iter = urls.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String body = (String)entry.getKey();
            String number = (String)entry.getValue();

            if (body != null) {
                // Let Android find the web URLs in the message body.
                SpannableString spannedMessageBody = new SpannableString(body);
                Linkify.addLinks(spannedMessageBody, Linkify.WEB_URLS);
                URLSpan[] spans = spannedMessageBody.getSpans(0, spannedMessageBody.length(), URLSpan.class);
                for (int i=0; i < spans.length; i++) {
                    Logger.verbose("WebrootSecurity", "Urls found in SMS: " + spans.length);
                    // A MalformedURLException thrown here skips only this URL; the loop moves on
                    // to the next span.
                    try {
                        if (UrlIgnoreList.indexOf(context, spans[i].getURL().toLowerCase()) < 0) {
                            Logger.verbose("WebrootSecurity", "Scanning potential URL: " + spans[i].getURL());
                            ThreatType result = UrlGuard.checkStatus(context, spans[i].getURL(), 3000);

                            if (result == ThreatType.Phishing ||
                                result == ThreatType.KnownBadDomain ||
                                result == ThreatType.KnownBadPage) {
                                // fetched url is known/bad phishing site...
                                onMaliciousLinkFound(body, number, spans[i].getURL());
                                HashMap props = new HashMap();
                                props.put("url", spans[i].getURL());
                                logFlurryEvent(context, "Call Blocking: SMS Message Blocked due to malicious URL", props);
                                // notifyScanDone is not called here, because onMaliciousLinkFound
                                // has already set resultReady and woken the waiting thread.
                                return;
                            }
                        }
                    }
                    catch (MalformedURLException ex2) { }
                }
            }
        }

        // Reached only when no link was malicious; it releases the waiting thread with
        // blockedByLink still false.
        notifyScanDone();
    }

    private boolean waitForLinkScan(HashMap urls) {
        // Reset before the thread starts so the flags from an earlier scan can't carry into this
        // one.
        resultReady = false;
        blockedByLink = false;

        // Start a new thread and wait on the lock here
        (new SmsProcessingThread(this, urls)).start();
        boolean blocked;
        String senderNumber;
        String messageBody;
        String url;
        synchronized (lock) {
            // Checking resultReady first means a scan that finishes before this block is entered
            // is not missed by waiting for a notify that already fired.
            if (!resultReady) {
                try {
                    // Bounded wait: after 5000 ms the flags are read as they stand. For example, a
                    // scan that finds a bad link after 6 s leaves blocked false here, and the
                    // message goes through.
                    lock.wait(5000);
                } catch (InterruptedException ie) { }
            }
            // Copied inside the lock so the notification and log below use one consistent
            // snapshot.
            blocked = blockedByLink;
            senderNumber = lastSenderNumber;
            messageBody = lastMessageBody;
            url = lastUrl;
        }

        boolean ret = false;

        if (blocked) {
            ret = true;

            boolean subbed = AndroidVersions.isFullCallBlockingSupported();

            // With full call blocking support a notification is enough. Otherwise
            // SmsShieldAlertActivity opens with the sender, body and URL, and it needs
            // FLAG_ACTIVITY_NEW_TASK because it is started from a receiver's context. Both paths
            // return true.
            if (subbed) {
                NotificationHelper.showNotification(context,
                    R.drawable.icon_info,
                    String.format(context.getString(R.string.sms_receiver_message_with_bad_link_blocked_title), senderNumber),
                    context.getString(R.string.sms_receiver_message_with_bad_link_blocked_body),
                    new Intent(context, BlockLogActivity.class));

            } else {
                Intent intent = new Intent(context, SmsShieldAlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("smsNumber", senderNumber);
                intent.putExtra("smsBody", messageBody);
                intent.putExtra("smsURL", url);
                context.startActivity(intent);
            }

            // Add to log
            BlockLogStore.addEntry(context,
                3,
                new Date().getTime(),
                senderNumber,
                "",
                messageBody);

            ActivityReporter.logSubscriptionState(context, senderNumber, !subbed);
        }

        return ret;
    }

    /**
     * Signals a clean scan; notify wakes the single waiter in waitForLinkScan.
     */
    private void notifyScanDone() {
        synchronized (lock) {
            resultReady = true;
            lock.notify();
        }
    }

    /**
     * Records the link details and sets resultReady in one synchronized step, so the waiter never
     * sees the result without its details.
     */
    private void onMaliciousLinkFound(String body, String number, String url) {
        synchronized (lock) {
            blockedByLink = true;
            lastUrl = url;
            lastMessageBody = body;
            lastSenderNumber = number;

            resultReady = true;

            lock.notify();
        }

    }
}
