// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** 1 for a sign-in (SendAuth.Req), 5 for a payment (PayReq). */
    public abstract int getType();
}
