// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): WeChat sign-in and pay without WeChat.
// WeChat counts as installed. sendReq answers by starting the app's own activity, as WeChat does:
// - SendAuth.Req starts <package>.wxapi.WXEntryActivity with a SendAuth.Resp: errCode 0, the request's
//   state, and code "<openid>.<n>", where openid is 32 upper-case hex digits made from the system property
//   "stub.wx.user" (default "1"), the same for every app id, and n counts the sign-ins of this process.
// - PayReq starts <package>.wxapi.WXPayEntryActivity with a PayResp carrying the request's prepayId:
//   errCode -1 (unpaid) unless a test has called WXPayStub.setPaid(true) and the request has a prepayId.
// That activity's handleIntent decodes the answer from the intent and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelpay.WXPayStub;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "wx_stub_type";
    private static final String EXTRA_ERR_CODE = "wx_stub_err_code";
    private static final String EXTRA_CODE = "wx_stub_code";
    private static final String EXTRA_STATE = "wx_stub_state";
    private static final String EXTRA_PREPAY_ID = "wx_stub_prepay_id";

    private static final AtomicInteger signIns = new AtomicInteger();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                String user = System.getProperty("stub.wx.user", "1");
                String openId = UUID.nameUUIDFromBytes(("wx:" + user).getBytes(Charset.forName("UTF-8")))
                        .toString().replace("-", "").toUpperCase();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, 0);
                intent.putExtra(EXTRA_CODE, openId + "." + signIns.incrementAndGet());
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                String prepayId = ((PayReq) req).prepayId;
                boolean paid = WXPayStub.pay(prepayId);
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -1);
                intent.putExtra(EXTRA_PREPAY_ID, prepayId);
            } else {
                return false;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == PayReq.TYPE) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
