/*
 * Gson model of license details: a replace key, days left and the licensed module list.
 */
package com.obdator.engine.common.strada;

import com.google.gson.annotations.SerializedName;

public class LicenseInfo {
    @SerializedName("replacekey")
    public String replaceKey;
    @SerializedName("daysleft")
    public int daysLeft;
    @SerializedName("module")
    public LicenseModule[] modules;
}
