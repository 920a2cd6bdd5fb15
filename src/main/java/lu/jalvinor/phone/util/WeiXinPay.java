/*
 * pay() first saves money and applyId, then posts them to /pay/createOrder without a dialog of its
 * own. The server's answer comes back later in onFinish. That method always closes the HUD first.
 * It then shows the server's msg, builds, signs and sends a PayReq, or shows "支付失败" when the JSON
 * cannot be read. The request's fields are all set before sign() runs, because the signature is
 * computed from exactly the values sent.
 */
package lu.jalvinor.phone.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.util.weixin.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat payment of an application: keeps money and applyId in prefs "money" (for paying again),
 * asks the server for the prepaid order and sends it to WeChat, which answers in
 * wxapi.WXPayEntryActivity. The caller shows progressHUD; it is dismissed when the order arrives.
 */
public class WeiXinPay {

    private Activity activity;
    private int money, applyId;
    private ZProgressHUD progressHUD;

    public WeiXinPay(Activity activity, int money, int applyId, ZProgressHUD progressHUD) {
        this.activity = activity;
        this.money = money;
        this.applyId = applyId;
        this.progressHUD = progressHUD;
    }

    public void pay() {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously before the request is posted, so
        // the values are stored even if the order request then fails.
        SharedPreferences.Editor editor = activity.getSharedPreferences("money", 0).edit();
        editor.putInt("money", money);
        editor.putInt("applyId", applyId);
        editor.commit();
        // Both numbers go to the server as decimal strings, for example "12" and "345".
        Map<String, String> map = new HashMap<String, String>();
        map.put("applyId", applyId + "");
        map.put("money", money + "");
        new YLRequest(activity) {
            @Override
            public void onFinish(String result) {
                // The dismiss is guarded so that a HUD the caller never showed, or already closed,
                // is left alone.
                if (progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than 1 stops here with the server's message. A missing
                    // "code", "msg" or order field throws JSONException and ends in the catch
                    // below.
                    if (jsonObject.getInt("code") != 1) {
                        UIToast.showCentral(activity, jsonObject.getString("msg"));
                        return;
                    }
                    JSONObject order = jsonObject.getJSONObject("result");
                    PayReq req = new PayReq();
                    req.appId = Constants.WXAPP_ID;
                    req.partnerId = Constants.MCH_ID;
                    req.prepayId = order.getString("prepayid");
                    // A fixed package value; it is also what the signature covers under the name
                    // "package".
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = order.getString("noncestr");
                    req.timeStamp = order.getString("timestamp");
                    // This must come after every other field is set, because sign() reads them
                    // back from req.
                    req.sign = sign(req);
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.WXAPP_ID);
                    // The app id is registered before the request is sent; the return values of
                    // both calls are not checked.
                    api.registerApp(Constants.WXAPP_ID);
                    api.sendReq(req);
                } catch (JSONException e) {
                    UIToast.showCentral(activity, "支付失败");
                }
            }
        }.postNoDialog("/pay/createOrder", map);
    }

    /** MD5 of the request's fields in name order, with the API key, in upper-case hex. */
    private static String sign(PayReq req) {
        // TreeMap keeps keys sorted, so the pairs come out as appid, noncestr, package, partnerid,
        // prepayid, timestamp.
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("appid", req.appId);
        fields.put("noncestr", req.nonceStr);
        fields.put("package", req.packageValue);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Every pair ends in '&', so the key part follows directly, as in
            // "...&timestamp=123&key=...".
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(Constants.API_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // %02X prints each byte as two upper-case hex digits, negative bytes included, so
                // the 16-byte MD5 becomes 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
