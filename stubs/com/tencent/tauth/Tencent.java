// Stand-in for the QQ SDK's Tencent (com.tencent.tauth): QQ sign-in without the QQ app.
// login() signs in the user named by the system property "stub.qq.user" (default "1"): the openid is
// 32 upper-case hex digits made from that name, so the same user always gets the same openid, and each
// login gets a fresh access token made from the openid and a counter. The answer goes to the listener
// on the main thread as a JSONObject with ret, openid, access_token and expires_in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Tencent {
    private static final AtomicInteger logins = new AtomicInteger();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String user = System.getProperty("stub.qq.user", "1");
        String openId = hex("qq:" + user);
        String accessToken = hex(openId + ":" + token.getAppId() + ":" + logins.incrementAndGet());
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openId);
            answer.put("access_token", accessToken);
            answer.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        token.setOpenId(openId);
        token.setAccessToken(accessToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    private static String hex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8"))).toString()
                .replace("-", "").toUpperCase();
    }
}
