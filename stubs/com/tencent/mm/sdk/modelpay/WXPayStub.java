// Test hook of the WeChat Pay stand-in (no such class in the WeChat SDK).
// Every payment answers unpaid (PayResp.errCode -1) unless a test has called setPaid(true); nothing in
// the app, the start runner, a setting or the data calls it. A test that sets it sets it back to false.
package com.tencent.mm.sdk.modelpay;

public final class WXPayStub {
    private static volatile boolean paid;

    private WXPayStub() {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }
}
