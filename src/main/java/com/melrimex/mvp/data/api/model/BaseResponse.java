/*
 * Common status reply: isOk() is true only when status equals "ok" exactly, so "OK" or null fails.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("status")
    public String status;

    @SerializedName("text")
    public String message;

    public boolean isOk() {
        return status != null && status.equals("ok");
    }
}
