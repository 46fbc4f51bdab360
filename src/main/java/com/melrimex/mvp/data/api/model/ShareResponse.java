package com.melrimex.mvp.data.api.model;

//{"status": "ok", "token": "xxxx" }
public class ShareResponse extends BaseResponse {
    /**
     * Reply to shareAccount, shareCar and shareCarRepeat. Success is checked through isOk() from
     * BaseResponse.
     */
    @c.b.c.x.c_2("token")
    public String token;
}
