package com.melrimex.mvp.data.api.model;

public class BaseResponse {
    @c.b.c.x.c_2("status")
    public String status;

    @c.b.c.x.c_2("text")
    public String text;

    /**
     * Only an exact, case-sensitive "ok" counts as success. Null or any other status is a failure.
     */
    public boolean isOk() {
        return status != null && status.equals("ok");
    }
}
