/*
 * Builds a six-box PIN entry form with two on-screen digit keypads, one for short wide screens and
 * one for all others, and drives a create, confirm and verify flow through a PinLockController.
 * Digit and delete buttons are wired to PinEntryFillListener and PinBackspaceListener. Each change
 * to a box lands in afterTextChanged, which clears non-digits, focuses the first empty visible box
 * and, once every visible box is filled, passes the joined PIN to verifyPin. verifyPin reports the
 * outcome to the controller and clears the boxes. Orientation, focus and attach listeners keep the
 * shown keypad matched to the screen shape, and static helpers keep the PIN hash and the last
 * successful entry time in preferences.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.obdator.security.complete.R;

import java.util.Date;

public class PinEntryDialog implements TextWatcher {
    static int passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /**
     * The controller supplies the current mode and the cached PIN, and receives every outcome of
     * an entry.
     */
    private PinLockController callbacks;

    /**
     * Each box holds one digit. Only the first pinLength boxes are shown and get the watcher and
     * touch listener; the rest are hidden and left unbound.
     */
    EditText pinBox1;
    EditText pinBox2;
    EditText pinBox3;
    EditText pinBox4;
    EditText pinBox5;
    EditText pinBox6;
    private TextView hintText;

    private Context appContext;

    private View rootView;
    /**
     * Stays false until the constructor finishes, so afterTextChanged ignores changes made while
     * the boxes and hint view are still being bound.
     */
    private boolean ready;
    /**
     * This is the local step of the flow. It stays null until setMode runs, and verifyPin forces
     * it to VERIFY whenever the controller is in VERIFY mode.
     */
    private PinMode mode;

    /**
     * Number of digits in the PIN, clamped by the constructor to the range 1 to 6.
     */
    int pinLength;
    /**
     * Tracks the keypad currently shown: 0 is horizontal, 1 is vertical, and -1 is unknown. A
     * value of -1 makes the next layout update reapply visibility; the focus and orientation
     * listeners reset it to -1.
     */
    int keypadOrientation = -1;

    // Lets the orientation listener update the keypad layout.
    static void refreshKeypadLayout(PinEntryDialog dialog, View view) {
        dialog.updateKeypadLayout(view);
    }

    private PinEntryDialog(Context context, PinLockController callbacks, int pinLength) {
        this.callbacks = callbacks;
        // Examples of the clamp: 0 or below becomes 4, 9 becomes 6, and 5 stays 5.
        if (pinLength < 1)
            this.pinLength = 4;
        else if (pinLength > 6)
            this.pinLength = 6;
        else
            this.pinLength = pinLength;

        appContext = context.getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View entryForm = layoutInflater.inflate(R.layout.pin_entry_dialog, null, false);
        pinBox1 = bindPinBox(entryForm, R.id.pinbox1, 1);
        pinBox2 = bindPinBox(entryForm, R.id.pinbox2, 2);
        pinBox3 = bindPinBox(entryForm, R.id.pinbox3, 3);
        pinBox4 = bindPinBox(entryForm, R.id.pinbox4, 4);
        pinBox5 = bindPinBox(entryForm, R.id.pinbox5, 5);
        pinBox6 = bindPinBox(entryForm, R.id.pinbox6, 6);

        // The keypad is chosen before the buttons are bound. Both keypads get listeners, so
        // switching layouts later needs only visibility changes.
        updateKeypadLayout(entryForm);
        bindDigitButton(entryForm, R.id.hBtn1, "1");
        bindDigitButton(entryForm, R.id.hBtn2, "2");
        bindDigitButton(entryForm, R.id.hBtn3, "3");
        bindDigitButton(entryForm, R.id.hBtn4, "4");
        bindDigitButton(entryForm, R.id.hBtn5, "5");
        bindDigitButton(entryForm, R.id.hBtn6, "6");
        bindDigitButton(entryForm, R.id.hBtn7, "7");
        bindDigitButton(entryForm, R.id.hBtn8, "8");
        bindDigitButton(entryForm, R.id.hBtn9, "9");
        bindDigitButton(entryForm, R.id.hBtn0, "0");
        bindDeleteButton(entryForm, R.id.hBtnDel);

        // The vertical keypad mirrors the horizontal one, with the same digits and the same delete
        // action.
        bindDigitButton(entryForm, R.id.vBtn1, "1");
        bindDigitButton(entryForm, R.id.vBtn2, "2");
        bindDigitButton(entryForm, R.id.vBtn3, "3");
        bindDigitButton(entryForm, R.id.vBtn4, "4");
        bindDigitButton(entryForm, R.id.vBtn5, "5");
        bindDigitButton(entryForm, R.id.vBtn6, "6");
        bindDigitButton(entryForm, R.id.vBtn7, "7");
        bindDigitButton(entryForm, R.id.vBtn8, "8");
        bindDigitButton(entryForm, R.id.vBtn9, "9");
        bindDigitButton(entryForm, R.id.vBtn0, "0");
        bindDeleteButton(entryForm, R.id.vBtnDel);

        hintText = (TextView) entryForm.findViewById(android.R.id.hint);
        rootView = entryForm;

        // The controller receives this instance before the orientation listener is built and
        // before ready is set.
        callbacks.attach(context, this);
        // A single orientation listener is shared by the focus and attach-state listeners, which
        // switch it on and off along with the form.
        final OrientationEventListener orientationEventListener = new PinOrientationListener(this, context, 3, rootView);
        rootView.setOnFocusChangeListener(new PinFocusChangeListener(this, orientationEventListener));
        // Orientation updates also stop when the form leaves the window and resume when it returns.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                orientationEventListener.enable();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                orientationEventListener.disable();
            }
        });
        // The listener is also started here, so updates run before the form is attached or
        // focused.
        orientationEventListener.enable();
        // From this point on, text changes in the boxes are handled.
        ready = true;
    }

    /**
     * Horizontal layout is chosen only when the display is wider than tall and under 720 pixels
     * high. For example, 800x480 gives horizontal, while 1280x720 gives vertical because 720 is
     * not below 720. Visibility changes only when the choice differs from keypadOrientation.
     */
    private void updateKeypadLayout(View entryForm) {
        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        boolean horizontalLayout = display.getWidth() > height && height < 720;
        if (horizontalLayout) {
            if (keypadOrientation != 0) {
                keypadOrientation = 0;
                entryForm.findViewById(R.id.vKeypad).setVisibility(View.GONE);
                entryForm.findViewById(R.id.hKeypad).setVisibility(View.VISIBLE);
            }
        } else {
            if (keypadOrientation != 1) {
                keypadOrientation = 1;
                entryForm.findViewById(R.id.hKeypad).setVisibility(View.GONE);
                entryForm.findViewById(R.id.vKeypad).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wraps the form in an AlertDialog whose only button is a negative Cancel button that cancels
     * the dialog.
     */
    private AlertDialog createDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setView(rootView)
                .setNegativeButton(R.string.cancel,
                        new PinEntryCancelClickListener(this)).create();
    }

    /**
     * Each call builds a fresh instance, which the returned dialog keeps reachable through the
     * listeners on its form.
     */
    public static AlertDialog create2(Context context, PinLockController callbacks, int pinLength) {
        PinEntryDialog dialog = new PinEntryDialog(context, callbacks, pinLength);
        return dialog.createDialog(context);
    }

    /**
     * Returns the bare form for embedding without a dialog, so no Cancel button is attached.
     */
    public static View createView(Context context, PinLockController callbacks, int pinLength) {
        PinEntryDialog dialog = new PinEntryDialog(context, callbacks, pinLength);
        return dialog.rootView;
    }

    /**
     * Boxes numbered above pinLength are hidden and get no listeners. Visible boxes get this
     * watcher, TYPE_NULL input so no soft keyboard is requested, and a touch listener that
     * consumes every touch.
     */
    private EditText bindPinBox(View rootView, int id, int number) {
        EditText pinBox = (EditText) rootView.findViewById(id);
        if (pinLength < number)
            pinBox.setVisibility(View.GONE);
        else {
            pinBox.setVisibility(View.VISIBLE);
            pinBox.addTextChangedListener(this);
            pinBox.setInputType(InputType.TYPE_NULL);
            pinBox.setOnTouchListener(new PinTouchListener(this));
        }
        return pinBox;
    }

    private void bindDigitButton(View rootView, int id, String digit) {
        View digitButton = rootView.findViewById(id);
        digitButton.setOnClickListener(new PinEntryFillListener(this, rootView, digit));
    }

    private void bindDeleteButton(View rootView, int id) {
        View deleteButton = rootView.findViewById(id);
        deleteButton.setOnClickListener(new PinBackspaceListener(this, rootView));
    }

    /**
     * A box whose text is not found inside "0123456789" is cleared, so "a" is removed while a
     * single digit passes. Only the Editable is passed in, so the box is found by identity.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!ready)
            return;

        // If input is not numeric, clear the field
        if (s.length()>0 &&
                !("0123456789".contains(s))) {
            // Calling setText("") on the matching box runs this method again for that box, now
            // with empty text.
            if (s == pinBox6.getText())
                pinBox6.setText("");
            else if (s == pinBox5.getText())
                pinBox5.setText("");
            else if (s == pinBox4.getText())
                pinBox4.setText("");
            else if (s == pinBox3.getText())
                pinBox3.setText("");
            else if (s == pinBox2.getText())
                pinBox2.setText("");
            else if (s == pinBox1.getText())
                pinBox1.setText("");
        }

        // If any input boxes empty, set cursor on appropriate input
        if (pinLength>0 && pinBox1.getText().length()==0){
            // With pinLength 4 and boxes 1 and 2 filled, box 3 gets focus. With all four filled,
            // the chain falls through to the submit branch, because the pinLength checks skip
            // boxes 5 and 6.
            pinBox1.requestFocus();
        } else
        if (pinLength>1 && pinBox2.getText().length()==0){
            pinBox2.requestFocus();
        } else
        if (pinLength>2 && pinBox3.getText().length()==0){
            pinBox3.requestFocus();
        } else
        if (pinLength>3 && pinBox4.getText().length()==0){
            pinBox4.requestFocus();
        } else
        if (pinLength>4 && pinBox5.getText().length()==0){
            pinBox5.requestFocus();
        } else
        if (pinLength>5 && pinBox6.getText().length()==0){
            pinBox6.requestFocus();
        } else {
            // All boxes filled, so get the code and submit it for checking
            String pin = pinBox1.getText().toString() + pinBox2.getText().toString() +
                    pinBox3.getText().toString() + pinBox4.getText().toString() +
                    pinBox5.getText().toString() + pinBox6.getText().toString();
            // Texts are joined in box order. With pinLength 4, visible boxes holding 1, 2, 3 and
            // 4, and the hidden boxes empty, the PIN is 1234.
            verifyPin(pin);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * In CREATE, the PIN is cached and both this dialog and the controller move to CONFIRM. In
     * CONFIRM, the PIN is compared with the cached one ignoring case: a match records the time and
     * calls setPin, and a mismatch calls onPinReset. Either way the local step returns to CREATE
     * without changing the controller. In VERIFY, a successful match records the time and calls
     * onPinCreated, and a failure shakes the boxes and calls onStateChanged. With no step set,
     * only the clearing runs.
     */
    private void verifyPin(String enteredPin) {
        if (callbacks.getMode() == PinMode.VERIFY)
            mode = PinMode.VERIFY;

        if (mode == PinMode.CREATE) {
            callbacks.setCachedPin(enteredPin);
            setMode(PinMode.CONFIRM);
            callbacks.setMode(PinMode.CONFIRM);
        } else if (mode == PinMode.CONFIRM) {
            if (enteredPin.equalsIgnoreCase(callbacks.getCachedPin())) {
                storeVerifiedTime(appContext);
                callbacks.setPin(enteredPin);
            } else
                callbacks.onPinReset();
            mode = PinMode.CREATE;
        } else if (mode == PinMode.VERIFY) {
            if (callbacks.matchesPin(enteredPin)) {
                storeVerifiedTime(appContext);
                callbacks.onPinCreated();
            } else {
                shakePinBoxes();
                callbacks.onStateChanged();
            }
        }
        // Box 1 is cleared first, so the afterTextChanged calls that follow find it empty and
        // focus it, and the cleared entry is never submitted again.
        pinBox1.setText("");
        pinBox2.setText("");
        pinBox3.setText("");
        pinBox4.setText("");
        pinBox5.setText("");
        pinBox6.setText("");
    }

    /**
     * Moves each box 5 pixels sideways and back, with CycleInterpolator(7) repeating that 7 times
     * within 500 ms. One animation object is shared by all six boxes.
     */
    private void shakePinBoxes() {
        TranslateAnimation horizontalTranslator = new TranslateAnimation(0,5,0,0);
        horizontalTranslator.setInterpolator(new CycleInterpolator(7));
        horizontalTranslator.setDuration(500);
        pinBox1.startAnimation(horizontalTranslator);
        pinBox2.startAnimation(horizontalTranslator);
        pinBox3.startAnimation(horizontalTranslator);
        pinBox4.startAnimation(horizontalTranslator);
        pinBox5.startAnimation(horizontalTranslator);
        pinBox6.startAnimation(horizontalTranslator);
    }

    /**
     * The controller's mode is reread here, and newMode matters only when it is CONFIRM, which
     * overrides that mode. Otherwise, a controller in CREATE clears the cached PIN so the create
     * and confirm pair starts over. The hint label follows the resulting step whenever one is set.
     */
    private void setMode(PinMode newMode)
    {
        mode = callbacks.getMode();
        if (newMode == PinMode.CONFIRM)
            mode = PinMode.CONFIRM;
        else if (mode == PinMode.CREATE)
            // Clear cached PIN when moved back to create mode
            callbacks.setCachedPin("");
        if (mode != null)
            hintText.setText(callbacks.getModeLabelRes(mode));
    }

    /**
     * Resyncs the local step and hint text with the controller's current mode, clearing the cached
     * PIN if that mode is CREATE.
     */
    final void refresh() {
        setMode(callbacks.getMode());
    }

    /**
     * Reads the PIN hash from the same preference key that storePinHash writes.
     */
    public static String getStoredPinHash(Context context) {
        return PrefsStore.getStringPrefOrDefault(context, "PREF_SYNC_SETTINGS_PCODEH");
    }

    /**
     * A null or empty hash removes the key instead of storing an empty value.
     */
    static void storePinHash(Context context, String hash) {
        if (hash != null && hash.length() > 0)
            PrefsStore.setStringPref(context, "PREF_SYNC_SETTINGS_PCODEH", hash);
        else
            PrefsStore.removePref(context, "PREF_SYNC_SETTINGS_PCODEH");
    }

    /**
     * Stores the current time in milliseconds since the epoch. verifyPin calls this after each
     * successful confirm or verify.
     */
    public static void storeVerifiedTime(Context context) {
        PrefsStore.setLongPref(context, "PREF_SYNC_SETTINGS_PCODEH_LAST_VERIFIED", new Date().getTime());
    }

    /**
     * Returns true only when the last stamp is strictly newer than now minus the threshold. With a
     * 60000 ms threshold, a stamp 30 s old passes and one exactly 60 s old does not.
     */
    public static boolean isRecentlyVerified(Context context, long timeThresholdInMillis) {
        long now = new Date().getTime();
        long lastVerified = PrefsStore.getLongPrefOrDefault(context, "PREF_SYNC_SETTINGS_PCODEH_LAST_VERIFIED");
        return lastVerified > now - timeThresholdInMillis;
    }

}
