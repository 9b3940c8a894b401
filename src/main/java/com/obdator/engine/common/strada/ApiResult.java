/*
 * Gson model of a status code and message from service calls.
 */
package com.obdator.engine.common.strada;

import com.google.gson.annotations.SerializedName;

public class ApiResult {
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
}
