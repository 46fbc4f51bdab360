/*
 * Login reply extending BaseResponse, so isOk() applies, adding the user token, numeric user id,
 * and fb_id and g_id strings.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {

    @SerializedName("token")
    public String userToken;

    @SerializedName("id")
    public int userId;

    @SerializedName("fb_id")
    public String fbId;

    @SerializedName("g_id")
    public String gId;

}
