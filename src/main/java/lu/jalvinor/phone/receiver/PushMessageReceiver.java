/*
 * Handles push service broadcasts. A bind result saves the channel id in shared preferences. A
 * message is turned into a MessageBean, stored through MessageUtil, and followed by a count
 * broadcast. toBean accepts both JSON and plain text, and fills in a missing time.
 */
package lu.jalvinor.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lu.jalvinor.phone.bean.MessageBean;
import lu.jalvinor.phone.util.MessageUtil;

/**
 * 百度推送的接收器（在 AndroidManifest.xml 里声明）：
 * 绑定成功时把渠道ID存到 "baidupush"/"channelId"，登录和设置把它传给服务器；
 * 收到消息时存起来给 MessageActivity，并发广播 "baidu.lu.yun.messsage.count" 让消息气泡加一。
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
        // Broadcasts with any other method are ignored.
        if (PushConstants.METHOD_BIND.equals(method)) {
            String channelId = intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID);
            // An empty id is not saved, so an id stored earlier stays.
            if (!TextUtils.isEmpty(channelId)) {
                context.getSharedPreferences("baidupush", Context.MODE_PRIVATE).edit()
                        .putString("channelId", channelId).commit();
            }
        } else if (PushConstants.METHOD_MESSAGE.equals(method)) {
            String message = intent.getStringExtra(PushConstants.EXTRA_MESSAGE);
            if (TextUtils.isEmpty(message)) {
                // Empty messages are dropped with no storing and no broadcast.
                return;
            }
            MessageUtil.addMessage(context, toBean(message));
            context.sendBroadcast(new Intent("baidu.lu.yun.messsage.count"));
        }
    }

    /**
     * JSON 消息按 MessageBean 的字段读；不是 JSON 的文字作为一条普通通知（type 0）
     */
    private static MessageBean toBean(String message) {
        MessageBean bean = null;
        try {
            // Text that is not JSON throws JsonSyntaxException, which is caught so the text can be
            // used as plain content below.
            bean = new Gson().fromJson(message, MessageBean.class);
        } catch (JsonSyntaxException e) {
        }
        // Also covers valid JSON without a content field, e.g. an object with other keys; the raw
        // text becomes the content.
        if (bean == null || bean.getContent() == null) {
            bean = new MessageBean();
            bean.setContent(message);
        }
        if (TextUtils.isEmpty(bean.getMsgTime())) {
            // Missing times get the current time in the yyyy-MM-dd HH:mm form, down to the minute.
            bean.setMsgTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        }
        return bean;
    }
}
