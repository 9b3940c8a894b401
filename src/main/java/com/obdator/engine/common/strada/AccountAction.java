package com.obdator.engine.common.strada;

import com.google.gson.annotations.SerializedName;

/**
 * The "authRequest" block sent with every Strada call: who asks (device), with which app and OS
 * version and locale, for which keycode.
 */
class AccountAction {
    @SerializedName("guid")
    final String guid;
    @SerializedName("deviceId")
    final String deviceId;
    @SerializedName("loc")
    final String loc;
    @SerializedName("myversion")
    final String myversion;
    @SerializedName("osversion")
    final String osversion;
    @SerializedName("lang")
    final String lang;
    @SerializedName("kc")
    final String kc;

    AccountAction(String guid, String deviceId, String loc, String myversion, String osversion, String lang, String kc) {
        this.guid = guid;
        this.deviceId = deviceId;
        this.loc = loc;
        this.myversion = myversion;
        this.osversion = osversion;
        this.lang = lang;
        this.kc = kc;
    }
}
