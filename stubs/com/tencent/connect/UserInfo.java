// Stand-in for the QQ SDK's UserInfo (com.tencent.connect): the signed-in QQ user's profile.
// getUserInfo answers on the main thread with ret 0 and a nickname made from the token's openid,
// or with a UiError when the token holds no signed-in user.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token == null ? null : token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null || token.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "未登录", null));
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("nickname", "QQ用户" + openId.substring(0, 6));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
    }
}
