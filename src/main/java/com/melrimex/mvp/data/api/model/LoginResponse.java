package com.melrimex.mvp.data.api.model;

/**
 * Reply to the email, Facebook, Google and shared-account logins. Check isOk() before using token.
 */
public class LoginResponse extends BaseResponse {

    @c.b.c.x.c_2("token")
    public String token;

    @c.b.c.x.c_2("id")
    public int id;

    @c.b.c.x.c_2("fb_id")
    public String fbId;

    @c.b.c.x.c_2("g_id")
    public String gId;

}
