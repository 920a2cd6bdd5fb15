// Stand-in for the app's server: WeChat Pay orders for a student's coaching fee, confirming them
// with WeChat (the WeChat Pay stand-in's record of paid orders), and the accounts' trade records
// (/pay, /personal/tradeRecords).
package server;

import com.tencent.mm.sdk.modelpay.WXPayStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.Server.obj;
import static server.Server.reply;
import static server.Server.result;

class PayApi {

    private final Store store;

    PayApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Server.Route> r) {
        r.put("/pay/createOrder", this::createOrder);
        r.put("/pay/confirmPay", this::confirmPay);
        r.put("/personal/tradeRecords", this::tradeRecords);
    }

    /** The logged-in student's application with this id, or null. */
    private Store.Application mine(Server.Req q) {
        Store.User u = q.user();
        Store.Application a = store.application(q.num("applyId", 0));
        return u == null || a == null || a.usr_id != u.id ? null : a;
    }

    /** A prepaid order for the fee of an accepted, unpaid application; money must be the fee. */
    private Object createOrder(Server.Req q) {
        Store.Application a = mine(q);
        if (a == null) return reply(0, "请重新登录");
        if (a.status != 3 || a.paid) return reply(2, "该申请无需支付");
        Store.Tutor t = store.tutor(a.tutor_id);
        if (t.settings == null || q.num("money", -1) != t.settings.price) return reply(2, "金额错误");
        Store.Order o = new Store.Order();
        o.apply_id = a.id;
        o.money = t.settings.price;
        o.prepay_id = "wx" + UUID.randomUUID().toString().replace("-", "");
        store.orders.add(o);
        return result(obj("prepayid", o.prepay_id, "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", System.currentTimeMillis() / 1000 + ""));
    }

    /** Asks WeChat about the application's orders; a paid one pays the fee into the tutor's proxy account. */
    private Object confirmPay(Server.Req q) {
        Store.Application a = mine(q);
        if (a == null) return reply(0, "请重新登录");
        if (a.paid) return reply(1, "已支付");
        for (Store.Order o : store.orders) {
            if (o.apply_id == a.id && WXPayStub.wasPaid(o.prepay_id)) {
                a.paid = true;
                Store.User s = store.userById(a.usr_id);
                store.trade(store.tutor(a.tutor_id).usr_id, 0, 0, o.money, "学员" + s.nick_name + "支付辅导费");
                return reply(1, "支付成功");
            }
        }
        return reply(0, "未支付");
    }

    /** The logged-in user's records of one account (type 0 proxy, 1 cash), newest first. */
    private Object tradeRecords(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请重新登录");
        int account = q.num("type", 0);
        List<Store.Trade> found = new ArrayList<Store.Trade>();
        for (Store.Trade t : Store.reversed(store.trades)) {
            if (t.usr_id == u.id && t.account == account) found.add(t);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Trade t : Store.page(found, q.num("start", 1), q.num("size", 10))) {
            rows.add(obj("money", t.money, "type", t.type, "operation_time", t.time, "remark", t.remark,
                    "account_remain", t.remain));
        }
        return CourseApi.list("resultList", rows);
    }
}
