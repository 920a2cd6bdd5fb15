// Test hook of the WeChat Pay stand-in (no such class in the WeChat SDK).
// Every payment answers unpaid (PayResp.errCode -1) unless a test has called setPaid(true); nothing in
// the app, the start runner, a setting or the data calls it. A test that sets it sets it back to false.
// The prepay ids answered as paid are WeChat's record of paid orders, which the server replacement
// queries (wasPaid) as a merchant's server asks WeChat about an order.
package com.tencent.mm.sdk.modelpay;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WXPayStub {
    private static volatile boolean paid;
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    private WXPayStub() {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** Pays the order through the stand-in: true, and recorded as paid, only while setPaid(true) holds. */
    public static boolean pay(String prepayId) {
        if (!paid || prepayId == null || prepayId.isEmpty()) {
            return false;
        }
        paidOrders.add(prepayId);
        return true;
    }

    /** Whether the order was paid through the stand-in. */
    public static boolean wasPaid(String prepayId) {
        return prepayId != null && paidOrders.contains(prepayId);
    }
}
