/*
 * Receives WeChat SDK responses: onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls onReq or onResp on this activity. A successful auth response sends its code to the
 * server in a background post. The code field of the reply then chooses the outcome, depending on
 * whether a member was logged in when the response arrived. The activity has no screen of its own:
 * it finishes at once for other responses and after handling the reply otherwise.
 */
package lu.jalvinor.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.activity.UnionLoginActivity;

/**
 * 微信授权的回调：把授权码交给服务器（type wx）。
 * 未登录时是微信登录：服务器返回用户则保存登录并发广播 "lu.jalvinor.phone.back" 关闭登录页，
 * 返回 3 则去联合登录绑定手机号；已登录时是账号管理里的绑定微信，成功后发同一个广播。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK api is created for each activity instance, and handleIntent dispatches the
        // incoming intent back to this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when a reused instance gets a new delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth response continues; a cancelled or denied auth, or any other
        // response type, just closes the activity.
        if (resp.getType() != SendAuth.TYPE || resp.errCode != 0) {
            finish();
            return;
        }
        // The login state is read before the request and made final so the callback can capture
        // it, so the branch follows the state at the time of the response.
        final boolean isBind = LoginKeeper.getInstance().isLogin();
        Map<String, String> map = new HashMap<String, String>();
        // The cast holds because the type check above passed only for SendAuth responses.
        map.put("code", ((SendAuth.Resp) resp).code);
        map.put("type", "wx");
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Bind mode: code 1 means bound and 0 means the WeChat account already belongs
                    // to another member; any other code shows nothing.
                    if (isBind) {
                        if (code == 1) {
                            UIToast.showCentral(WXEntryActivity.this, "绑定成功");
                            sendBroadcast(new Intent("lu.jalvinor.phone.back"));
                        } else if (code == 0) {
                            UIToast.showCentral(WXEntryActivity.this, "此微信号已被其他账号绑定");
                        }
                    } else if (code == 1 || code == 2) {
                        // In login mode, codes 1 and 2 both log in with the profile in result.
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        MemberBean memberBean = new MemberBean();
                        memberBean.setNick_name(resultObj.getString("nickName"));
                        memberBean.setAvatar_url(resultObj.getString("avatar"));
                        memberBean.setUsr_id(resultObj.getString("id"));
                        memberBean.setEmail(resultObj.getString("email"));
                        memberBean.setRole(resultObj.getString("isTutor"));
                        // The member is set before write persists it, and the broadcast that
                        // follows closes the login screen.
                        LoginKeeper.setMember(memberBean);
                        LoginKeeper.getInstance().write();
                        UIToast.showCentral(WXEntryActivity.this, "登录成功");
                        sendBroadcast(new Intent("lu.jalvinor.phone.back"));
                    } else if (code == 3) {
                        // 第一次用这个微信登录：绑定手机号，成功后登录页在 onResume 里关闭
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        // The WeChat profile and openid go to the union login screen, which binds
                        // a phone number.
                        Intent intent = new Intent(WXEntryActivity.this, UnionLoginActivity.class);
                        intent.putExtra("nickName", resultObj.getString("nickName"));
                        intent.putExtra("sex", resultObj.getString("sex"));
                        intent.putExtra("img", resultObj.getString("img"));
                        intent.putExtra("openid", resultObj.getString("openid"));
                        intent.putExtra("type", "wx");
                        startActivity(intent);
                    } else {
                        // Any other code in login mode shows a failure toast.
                        UIToast.showCentral(WXEntryActivity.this, "登录失败");
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field ends up here with no toast, but the
                    // activity still finishes below.
                    e.printStackTrace();
                }
                // Every reply path ends here, returning the user to the screen underneath.
                finish();
            }
        }.postNoDialog("/thirdController/getQQorWXUserInfo", map);
    }
}
