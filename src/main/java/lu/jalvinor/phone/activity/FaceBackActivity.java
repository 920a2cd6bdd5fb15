/*
 * Feedback screen where the user types a message of up to 300 characters plus an optional contact
 * and submits it. A text watcher on the message field recomputes the remaining character count on
 * every edit. It enables the submit button only when the text is non-empty and within the limit,
 * and recolours the button to match. Tapping submit packs the content and contact into a map and
 * posts it to "/feedback/add_feedback" when the network check passes. A non-empty response closes
 * the screen with a slide-out animation. Resume and pause are forwarded to the analytics agent.
 */
package lu.jalvinor.phone.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;

/**
 * @ClassName: FaceBackActivity
 * @Description: 意见反馈
 */
public class FaceBackActivity extends BaseActivity {

    private EditText face_back_message,face_back_contact;
    private Button face_back_message_up;
    private TextView message_count_remain;

    @Override
    protected int setContentView() {
        return R.layout.activity_face_back;
    }

    @Override
    protected String setTitle() {
        return "意见反馈";
    }

    @Override
    protected void findView() {
        face_back_message = (EditText)findViewById(R.id.face_back_message);
        face_back_message_up = (Button)findViewById(R.id.face_back_message_up);
        message_count_remain = (TextView)findViewById(R.id.message_count_remain);
        face_back_contact = (EditText)findViewById(R.id.face_back_contact);
    }

    @Override
    protected void initView() {
        // The submit button starts in the idle colour and unclickable. It stays that way until
        // onTextChanged sees non-empty text that fits the 300-character limit.
        face_back_message_up.setBackgroundColor(Color.parseColor("#C5C6C7"));
        face_back_message_up.setClickable(false);
    }

    @Override
    protected void setListener() {
        face_back_message.addTextChangedListener(new TextWatcher() {
            // msg and counts cache the text and remaining count from the last onTextChanged call.
            // The other two callbacks decide with these values instead of recomputing them. Before
            // the first edit they hold "" and 300, which selects the idle colour.
            String msg = "";
            int counts = 300;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This runs before the edit is applied, so it colours the button from the previous
                // edit's cached state, not the incoming change.
                if (TextUtils.isEmpty(msg)||counts<0) {
                    face_back_message_up.setBackgroundColor(Color.parseColor("#C5C6C7"));
                }else {
                    face_back_message_up.setBackgroundColor(Color.parseColor("#ce3a46"));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field instead of the changed range. For example, 310 characters
                // gives 300 - 310 = -10, so the button is disabled and the counter shows -10.
                String message = face_back_message.getText().toString();
                int had_count = message.length();
                int remain_count = 300 - had_count;
                msg = message;
                counts = remain_count;
                if (TextUtils.isEmpty(message)||remain_count<0) {
                    face_back_message_up.setClickable(false);
                    face_back_message_up.setBackgroundColor(Color.parseColor("#C5C6C7"));
                    // The counter is updated in both branches, so negative remainders are
                    // displayed when the text is over the limit.
                    message_count_remain.setText(""+remain_count);
                }else {
                    face_back_message_up.setClickable(true);
                    face_back_message_up.setBackgroundColor(Color.parseColor("#ce3a46"));
                    message_count_remain.setText(""+remain_count);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the decision after the edit using the values just cached. The disabled
                // branch also rewrites the counter and clickability. The enabled branch changes
                // only the colour and keeps the clickability set by onTextChanged.
                if (TextUtils.isEmpty(msg)||counts<0) {
                    face_back_message_up.setBackgroundColor(Color.parseColor("#C5C6C7"));
                    message_count_remain.setText(""+counts);
                    face_back_message_up.setClickable(false);
                }else {
                    face_back_message_up.setBackgroundColor(Color.parseColor("#ce3a46"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the submit button both route here. Other ids fall through without
        // action.
        switch (v.getId()){
            case R.id.left_button:
                FaceBackActivity.this.finish();
                FaceBackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.face_back_message_up:
                String content = face_back_message.getText().toString();
                // The contact is sent exactly as typed, including when it is empty.
                String contact = face_back_contact.getText().toString();
                Map<String, String> map = new HashMap<>();
                map.put("content",content);
                map.put("contact",contact);
                submitMessage(map);
                break;
        }
    }

    /*
    * @Title submitMessage
    * @Description 提交消息
    * @param map
    */
    protected void submitMessage(Map<String, String> map) {

        // A return value of 0 from the network helper is treated as no connection, and only a
        // toast is shown.
        if (NetworkAvailable.isNetworkAvailable(context) != 0) {
            new YLRequest(this) {

                @Override
                public void onFinish(String result) {
                    // Only the emptiness of the response is checked. Any non-empty body counts as
                    // success without being parsed.
                    if (TextUtils.isEmpty(result)) {
                        UIToast.showCentral(FaceBackActivity.context,"提交失败");
                    }else {
                        UIToast.showCentral(FaceBackActivity.context,"提交成功");
                        FaceBackActivity.this.finish();
                        FaceBackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
            }.postNoDialog("/feedback/add_feedback",map);

        }else {
            UIToast.showCentral(context,"网络错误");
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same slide animation as the back arrow, without calling
        // super.
        FaceBackActivity.this.finish();
        FaceBackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
