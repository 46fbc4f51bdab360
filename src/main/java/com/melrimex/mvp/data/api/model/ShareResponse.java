/*
 * Share reply: BaseResponse status fields plus the token returned by share_car, share_car_repeat
 * and share_account.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

//{"status": "ok", "token": "xxxx" }
public class ShareResponse extends BaseResponse {
    @SerializedName("token")
    public String token;
}
