/*
 * Gson model of the decoded license response header's numeric code.
 */
package com.obdator.engine.common.strada;

import com.google.gson.annotations.SerializedName;

public class LicenseHeader {
    @SerializedName("code")
    public int code;
}
