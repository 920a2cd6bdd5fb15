/*
 * Shows one tutor's profile together with the logged-in student's application to that tutor, and
 * sets the bottom button from that application's state. Each onResume posts /tutor/getTutorDetail
 * with tutorId and applyId, fills the views from the result, and sets status, paid and applyId.
 * onClick then reads those fields to choose between login, payment, the evaluation report and the
 * apply dialog. Submitting the dialog posts /tutor/applyTutor; on success it stores the new
 * applyId and reloads the details so the button moves on.
 */
package lu.jalvinor.phone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.UIEditDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导师详情: the tutor (extra "tutorId") and the logged-in student's application to the tutor
 * ("applyId" when the caller knows it). The bottom button follows the application: apply, wait,
 * pay for the coaching, or read the evaluation report once it is finished.
 */
public class TeacherMessageActivity extends BaseActivity {

    private ImageView teacher_img;
    private TextView teacher_name_text, teacher_label_text, teacher_company_text, teacher_region_text,
            teacher_price_text, teacher_career_text, teacher_words_text, teacher_content_text,
            teacher_time_text, teacher_count_text, teacher_intro_text, teacher_promise_text,
            apply_state_text;
    private FlowLayout teacher_way_layout;
    private Button apply_btn;
    /**
     * Both come from the intent and default to 0; applyId is then replaced by the apply response
     * and by the application in each detail response.
     */
    private int tutorId, applyId;
    /** The application's state: 0 none, 1 waiting, 3 coaching, 4 finished, 5 refused. */
    private int status;
    /**
     * Whether the coaching fee is paid; it is only read together with status 3.
     */
    private boolean paid;
    private String title;

    @Override
    protected int setContentView() {
        return R.layout.activity_teacher_message;
    }

    @Override
    protected String setTitle() {
        return title;
    }

    @Override
    protected void findView() {
        teacher_img = (ImageView) findViewById(R.id.teacher_img);
        teacher_name_text = (TextView) findViewById(R.id.teacher_name_text);
        teacher_label_text = (TextView) findViewById(R.id.teacher_label_text);
        teacher_company_text = (TextView) findViewById(R.id.teacher_company_text);
        teacher_region_text = (TextView) findViewById(R.id.teacher_region_text);
        teacher_price_text = (TextView) findViewById(R.id.teacher_price_text);
        teacher_career_text = (TextView) findViewById(R.id.teacher_career_text);
        teacher_words_text = (TextView) findViewById(R.id.teacher_words_text);
        teacher_content_text = (TextView) findViewById(R.id.teacher_content_text);
        teacher_time_text = (TextView) findViewById(R.id.teacher_time_text);
        teacher_count_text = (TextView) findViewById(R.id.teacher_count_text);
        teacher_intro_text = (TextView) findViewById(R.id.teacher_intro_text);
        teacher_promise_text = (TextView) findViewById(R.id.teacher_promise_text);
        apply_state_text = (TextView) findViewById(R.id.apply_state_text);
        teacher_way_layout = (FlowLayout) findViewById(R.id.teacher_way_layout);
        apply_btn = (Button) findViewById(R.id.apply_btn);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        tutorId = intent.getIntExtra("tutorId", 0);
        applyId = intent.getIntExtra("applyId", 0);
        // The extra is read twice, and a null or empty value falls back to 导师详情.
        title = TextUtils.isEmpty(intent.getStringExtra("title")) ? "导师详情" : intent.getStringExtra("title");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back from login, payment or the report
        // reloads the application state and the button.
        getTutorDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.apply_btn:
                // Login is checked first, so a logged-out user goes to LoginActivity whatever
                // status was last loaded; onResume reloads the page once they return.
                if (!LoginKeeper.getInstance().isLogin()) {
                    startActivity(new Intent(context, LoginActivity.class));
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                } else if (status == 3 && !paid) {
                    Intent pay = new Intent(context, PayMoneyActivity.class);
                    pay.putExtra("applyId", applyId);
                    startActivity(pay);
                } else if (status == 4) {
                    Intent report = new Intent(context, CommentReportActivity.class);
                    report.putExtra("applyId", applyId);
                    startActivity(report);
                } else {
                    // Reached for no application (0) and for a refusal (5); getTutorDetail
                    // disables the button for status 1 and for paid status 3.
                    showApplyDialog();
                }
                break;
        }
    }

    /**
     * Builds the application dialog; the cancel label sits on the positive button with no
     * listener, and submission is wired to the negative button.
     */
    private void showApplyDialog() {
        final UIEditDialog.Builder builder = new UIEditDialog.Builder(context);
        builder.setTitle("申请辅导");
        builder.setHint("介绍一下自己，说说希望导师怎样帮助你");
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read through the builder's static getMessage, and trimming makes
                // whitespace-only input count as empty.
                String content = UIEditDialog.Builder.getMessage().trim();
                if (TextUtils.isEmpty(content)) {
                    UIToast.showCentral(context, "请填写申请内容");
                    // Returns before dismiss(), so the student stays in the dialog with the toast
                    // hint.
                    return;
                }
                dialog.dismiss();
                applyTutor(content);
            }
        });
        builder.create().show();
    }

    /**
     * Posts the application text without a progress dialog; the server's msg is toasted whatever
     * the code.
     */
    private void applyTutor(String content) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tutorId", tutorId + "");
        map.put("content", content);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    UIToast.showCentral(context, jsonObject.getString("msg"));
                    if (jsonObject.getInt("code") == 1) {
                        // Code 1 carries the new applyId, and reloading the details turns the
                        // button into 等待导师处理 and disables it.
                        applyId = jsonObject.getJSONObject("result").getInt("applyId");
                        getTutorDetail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/tutor/applyTutor", map);
    }

    /**
     * Posts tutorId and applyId (0 when none is known) and redraws the whole page from the result;
     * any code other than 1 only shows 获取失败.
     */
    private void getTutorDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tutorId", tutorId + "");
        map.put("applyId", applyId + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") != 1) {
                        UIToast.showCentral(context, "获取失败");
                        return;
                    }
                    JSONObject obj = jsonObject.getJSONObject("result");
                    teacher_name_text.setText(obj.getString("name"));
                    teacher_label_text.setText(obj.getString("label"));
                    teacher_company_text.setText(obj.getString("company") + " " + obj.getString("title"));
                    teacher_region_text.setText(obj.getString("region"));
                    int price = obj.getInt("price");
                    // price is taken in hundredths: 12345 with cycle 月 shows ¥123.45 / 月, and %02d
                    // makes 5 show as ¥0.05.
                    teacher_price_text.setText(String.format("¥%d.%02d / %s", price / 100, price % 100, obj.getString("cycle")));
                    teacher_words_text.setText(obj.getString("recommend_words"));
                    teacher_content_text.setText("辅导内容：" + obj.getString("content"));
                    teacher_time_text.setText("辅导时间：" + obj.getString("tutor_time"));
                    teacher_count_text.setText("同时辅导：" + obj.getInt("same_time_stu_num") + "人");
                    teacher_intro_text.setText(obj.getString("introduction"));
                    teacher_promise_text.setText(obj.getString("promise"));
                    JSONArray careers = obj.getJSONArray("career_name_list");
                    // Each career gets a trailing space and the whole is trimmed: [A, B] gives A
                    // B, and an empty list leaves only the label.
                    String career = "";
                    for (int i = 0; i < careers.length(); i++) {
                        career += careers.getString(i) + " ";
                    }
                    teacher_career_text.setText("辅导方向：" + career.trim());
                    JSONArray ways = obj.getJSONArray("tch_way_list");
                    // Cleared first because onResume and a successful apply both call this again;
                    // without it the tags would pile up.
                    teacher_way_layout.removeAllViews();
                    teacher_way_layout.setHorizontalSpacing(20);
                    teacher_way_layout.setVerticalSpacing(10);
                    for (int i = 0; i < ways.length(); i++) {
                        TextView tag = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
                        tag.setText(ways.getString(i));
                        teacher_way_layout.addView(tag);
                    }
                    // avatar_url is a server path, so it is prefixed with the request host.
                    ImageLoader.getInstance().displayImage(YLRequest.getHost() + obj.getString("avatar_url"), teacher_img);
                    // Reset before reading apply, so a result without one shows the apply button
                    // even after an earlier state. A missing key anywhere above throws and skips
                    // this, keeping the old values.
                    status = 0;
                    paid = false;
                    String state = "";
                    if (obj.has("apply")) {
                        JSONObject apply = obj.getJSONObject("apply");
                        // The server's applyId replaces the one passed in.
                        applyId = apply.getInt("applyId");
                        status = apply.getInt("status");
                        paid = apply.getBoolean("paid");
                        // Any status other than 1, 3 or 4, such as 5, shows the refusal reason.
                        state = status == 1 ? "已申请，等待导师处理"
                                : status == 3 ? (paid ? "辅导中，辅导费已支付" : "导师已接受申请，请支付辅导费")
                                : status == 4 ? "辅导已完成" : "导师未接受申请：" + apply.getString("reason");
                    }
                    apply_state_text.setText(state);
                    // Hidden when there is no application, because state then stays empty.
                    apply_state_text.setVisibility(TextUtils.isEmpty(state) ? View.GONE : View.VISIBLE);
                    apply_btn.setText(status == 1 ? "等待导师处理" : status == 3 ? (paid ? "辅导中" : "支付辅导费")
                            : status == 4 ? "查看评价报告" : "申请辅导");
                    // Disabled while waiting (1) and during paid coaching (3 and paid). Every
                    // other status stays clickable: for example, 3 unpaid goes to payment and 4
                    // goes to the report.
                    apply_btn.setEnabled(status != 1 && !(status == 3 && paid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/tutor/getTutorDetail", map);
    }
}
