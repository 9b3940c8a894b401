package com.android.internal.telephony;

/**
 * Compile-time stand-in for the hidden telephony interface, with the two methods older Android
 * releases had and PhoneStateReceiver calls. android-all (and so the Robolectric sandbox) ships its
 * own ITelephony without them and loads that one at run time, where a call to either method throws
 * NoSuchMethodError, which PhoneStateReceiver treats as a failed block.
 */
public interface ITelephony {
    boolean endCall();

    void silenceRinger();
}
