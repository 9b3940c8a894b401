/*
 * Shows the details of one block-log entry passed in through intent extras: who it came from,
 * when, why it was blocked, and for SMS entries the message body. onCreate reads and checks the
 * extras first and stops if the activity is finishing. It then wires the unblock button, and only
 * after that does onStarted fill the views, since onStarted reads both the extras and
 * unblockButton. The type extra picks the branch: 1 and 3 use SMS layouts, 2 uses a call layout,
 * and any other value leaves the heading, reason and button as the layout defines them.
 */
package com.obdator.security;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdator.security.complete.R;

public class BlockLogDetailActivity extends SecureActivity {
    private TextView headingText;
    private TextView reasonText;
    private TextView originalMessageCaption;
    private TextView originalMessageText;
    /**
     * Package-visible rather than private; contactNumber may be replaced by the unknown-caller
     * string in readIntentExtras.
     */
    Button unblockButton;
    String contactNumber;
    private int blockType;
    private int iconResId;
    private String contactName;
    private String date;
    private String time;
    private String messageBody;
    /**
     * Set only by readIntentExtras, when the number is missing and the block-unknown-numbers
     * preference is on; it switches the call branch to a generic reason.
     */
    private boolean unknownCaller = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.block_log_detail);
          // Must run before any view setup: it may call finish() on missing extras, and the
          // isFinishing check below then skips wiring views with null data.
          readIntentExtras();
          if (isFinishing()) {
              return;
          }
          unblockButton = (Button) findViewById(R.id.unblockButton);
          unblockButton.setOnClickListener(new BlockLogUnblockListener(this));

        onStarted();
    }

    /**
     * Fills the detail views from the fields set by readIntentExtras; an empty contact name shows
     * the unknown label here, while the reason text falls back to the number instead.
     */
    protected void onStarted() {
        ((ImageView) findViewById(R.id.blockIcon)).setImageDrawable(getResources().getDrawable(iconResId));
        ((TextView) findViewById(R.id.blockEntryName)).setText(contactName.equals("") ? getString(R.string.unknown) : contactName);
        ((TextView) findViewById(R.id.blockEntryPhone)).setText(contactNumber);
        ((TextView) findViewById(R.id.blockDate)).setText(date + " " + time);

        headingText = (TextView) findViewById(R.id.blockHeading);
        reasonText = (TextView) findViewById(R.id.blockReason);
        originalMessageCaption = (TextView) findViewById(R.id.originalMessageCaption);
        originalMessageText = (TextView) findViewById(R.id.originalMessage);

        // default these views to invisible, only need to be visible in some cases
        originalMessageCaption.setVisibility(View.GONE);
        // Hidden first so that SMS entries without a body, and all call entries, never show an
        // empty message block.
        originalMessageText.setVisibility(View.GONE);

        switch (blockType) {
        case 1:   // fall through intended
        case 3:
            // Show the topbar
            CustomLayouts.BreadCrumbs smsTopBand = ((CustomLayouts.BreadCrumbs) findViewById(R.id.topBand));
            // The full-call-blocking check picks between the blocked and detected titles; the same
            // check later picks the reason text and heading.
            smsTopBand.setCrumb(AndroidVersions.isFullCallBlockingSupported()? R.string.block_log_detail_topbar_title_sms : R.string.block_log_detail_topbar_title_detected_sms, R.drawable.ic_menu_back, createFinishListener());
            // Both null and empty bodies leave the message views hidden.
            if ((null != messageBody) && (!messageBody.equals(""))) {
                originalMessageCaption.setVisibility(View.VISIBLE);
                originalMessageText.setVisibility(View.VISIBLE);
                originalMessageText.setText(messageBody);
            }

            if (blockType == 1) {
                int reasonId = AndroidVersions.isFullCallBlockingSupported() ? R.string.block_log_detail_message_sms_blocked : R.string.block_log_detail_message_sms_detected;
                reasonText.setText(String.format(this.getString(reasonId), contactName.equals("") ? contactNumber : contactName));
                // findEntryIndex is non-negative only while the number is still on the block list,
                // so unblock is offered only when there is something to remove; if the number was
                // removed elsewhere, reopening the entry hides the button.
                if (BlockListStore.findEntryIndex(this, contactNumber) >= 0) {
                    unblockButton.setVisibility(View.VISIBLE);
                } else {
                    unblockButton.setVisibility(View.GONE);
                }

                if(!AndroidVersions.isFullCallBlockingSupported()) headingText.setText(R.string.block_log_detail_sms_from);
            } else {
                if(AndroidVersions.isFullCallBlockingSupported()) {
                    reasonText.setText(R.string.block_log_detail_message_sms_blocked_bad_link);
                } else {
                    reasonText.setText(R.string.block_log_detail_message_sms_detected_bad_link);
                }
                unblockButton.setVisibility(View.GONE);
            }
            break;
        case 2:
            // Show the topbar
            CustomLayouts.BreadCrumbs callTopBand = ((CustomLayouts.BreadCrumbs) findViewById(R.id.topBand));
            callTopBand.setCrumb(R.string.block_log_detail_topbar_title_call, R.drawable.ic_menu_back, createFinishListener());
            // For an unknown caller both name and number hold the placeholder, so a generic reason
            // is shown instead of formatting it in.
            if(!unknownCaller) {
                reasonText.setText(String.format(this.getString(R.string.block_log_detail_message_call_blocked), contactName.equals("") ? contactNumber : contactName));
            } else {
                reasonText.setText(this.getString(R.string.block_log_unknown_call_blocked));
            }
            headingText.setText(R.string.block_log_detail_call_blocked_heading_call);

            // When unknownCaller is set, contactNumber is the placeholder string, so the lookup
            // uses that text rather than a real number.
            if (BlockListStore.findEntryIndex(this, contactNumber) >= 0) {
                unblockButton.setVisibility(View.VISIBLE);
            } else {
                unblockButton.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Copies the launching intent's extras into fields. getInt returns 0 for a missing key, so a
     * missing image fails the check below, while a missing type falls to the default branch of
     * onStarted.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        blockType = extras.getInt("type");
        iconResId = extras.getInt("image");
        contactName = extras.getString("name");
        contactNumber = extras.getString("number");
        date = extras.getString("date");
        time = extras.getString("time");
        messageBody = extras.getString("body");

        // A null or empty number counts as an unknown sender; with the preference on, both name
        // and number become the unknown-caller label, so the null check below passes.
        boolean senderUnknown = (contactNumber == null || contactNumber.length() < 1);
        if (senderUnknown && PrefsStore.getBooleanPrefOrDefault(BlockLogDetailActivity.this, "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS")) {
            contactName = getString(R.string.block_log_unknown_caller);
            contactNumber = getString(R.string.block_log_unknown_caller);
            unknownCaller = true;
        }

        // Any missing required extra ends the activity; body is optional because onStarted checks
        // it for null. finish() does not return from onCreate, so onCreate checks isFinishing
        // itself.
        if (iconResId == 0 || date == null || time == null || contactName == null || contactNumber == null) {
            finish();
        }
    }

}
