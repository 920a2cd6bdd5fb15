// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 for success, -1 for failure (an unpaid payment). */
    public int errCode;

    /** 1 for a sign-in (SendAuth.Resp), 5 for a payment (PayResp). */
    public abstract int getType();
}
