/*
 * Gson model of one module entry with a type and name.
 */
package com.obdator.engine.common.strada;

import com.google.gson.annotations.SerializedName;

public class LicenseModule {
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
}
