/*
 * Gson model of the license-check reply: a status result plus license details.
 */
package com.obdator.engine.common.strada;

import com.google.gson.annotations.SerializedName;

public class CheckLicenseResponse {
    @SerializedName("Result")
    public ApiResult result;
    @SerializedName("License")
    public LicenseInfo license;
}
