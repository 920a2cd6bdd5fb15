/*
 * Fetches one application from /tutor/getApplyDetail and drives two buttons from its status: 1
 * waiting, 3 coaching, 4 finished, 5 refused. Each button handler checks the stored status to pick
 * an action. The dialogs collect input and pass it to send, which posts it with the application id
 * and then reloads the detail, so the buttons follow the server's latest status. status is 0 until
 * the first load succeeds, and until then no branch of onClick acts.
 */
package lu.jalvinor.phone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.MyStudentAdapter;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIEditDialog;
import lu.jalvinor.phone.view.UIStarEditDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A student's application as the tutor sees it (extra "apply_id"; "type" 1 from 我的学员, 2 from
 * the received applications). Waiting: accept, or refuse with a reason. Coaching: rate a stage, or
 * finish the coaching with the final rating. Finished: the evaluation report.
 */
public class StudentMessageActivity extends BaseActivity {

    private ImageView student_img;
    private TextView student_name_text, apply_status_text, apply_time_text, apply_content_text, refuse_reason_text;
    private Button action_btn_a, action_btn_b;
    /**
     * status is written only by getApplyDetail and read by onClick to choose what each button
     * does.
     */
    private int applyId, type, status;

    @Override
    protected int setContentView() {
        return R.layout.activity_student_message;
    }

    @Override
    protected String setTitle() {
        return type == 1 ? "学员详情" : "申请详情";
    }

    @Override
    protected void findView() {
        student_img = (ImageView) findViewById(R.id.student_img);
        student_name_text = (TextView) findViewById(R.id.student_name_text);
        apply_status_text = (TextView) findViewById(R.id.apply_status_text);
        apply_time_text = (TextView) findViewById(R.id.apply_time_text);
        apply_content_text = (TextView) findViewById(R.id.apply_content_text);
        refuse_reason_text = (TextView) findViewById(R.id.refuse_reason_text);
        action_btn_a = (Button) findViewById(R.id.action_btn_a);
        action_btn_b = (Button) findViewById(R.id.action_btn_b);
    }

    @Override
    protected void initView() {
        applyId = getIntent().getIntExtra("apply_id", 0);
        type = getIntent().getIntExtra("type", 0);
        getApplyDetail();
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.action_btn_a:
                // Accepting sends nothing but the application id that send adds.
                if (status == 1) {
                    send("/tutorTeacher/acceptApply", new HashMap<String, String>());
                } else if (status == 3) {
                    showRating("阶段评价", "/tutorTeacher/commentStudent");
                } else if (status == 4) {
                    Intent report = new Intent(context, CommentReportActivity.class);
                    report.putExtra("applyId", applyId);
                    startActivity(report);
                }
                break;
            case R.id.action_btn_b:
                // Button b acts only for status 1 and 3. For other statuses getApplyDetail hides
                // it.
                if (status == 1) {
                    showRefuse();
                } else if (status == 3) {
                    showRating("结束辅导", "/tutorTeacher/finishApply");
                }
                break;
        }
    }

    private void showRefuse() {
        final UIEditDialog.Builder builder = new UIEditDialog.Builder(context);
        builder.setTitle("拒绝理由");
        builder.setHint("请填写拒绝理由");
        builder.setVisible(false);
        builder.setPositiveButton("取消", null);
        // The buttons are placed by label: the positive slot is 取消 and does nothing, while the
        // negative slot is 确定 and sends the refusal.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reason is read through the builder's static getMessage and not through this
                // dialog.
                String reason = UIEditDialog.Builder.getMessage().trim();
                if (TextUtils.isEmpty(reason)) {
                    // A blank reason keeps the dialog open and sends nothing.
                    UIEditDialog.Builder.setVisible();
                    return;
                }
                dialog.dismiss();
                Map<String, String> map = new HashMap<String, String>();
                map.put("reason", reason);
                send("/tutorTeacher/refuseApply", map);
            }
        });
        builder.create().show();
    }

    /** The star dialog for a stage rating or, when finishing, the final one. */
    private void showRating(String title, final String path) {
        UIStarEditDialog.Builder builder = new UIStarEditDialog.Builder(context);
        builder.setTitle(title);
        builder.setHint("请填写对学员的评语");
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Casting to int drops any fraction of the star level. A level of 0 means no star
                // was chosen.
                int level = (int) UIStarEditDialog.Builder.getLevel();
                String content = UIStarEditDialog.Builder.getMessage().trim();
                // Stars are checked before the comment: setVisible(0) for a missing level and
                // setVisible(1) for a blank comment. The dialog stays open in either case.
                if (level == 0) {
                    UIStarEditDialog.Builder.setVisible(0);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    UIStarEditDialog.Builder.setVisible(1);
                    return;
                }
                dialog.dismiss();
                Map<String, String> map = new HashMap<String, String>();
                map.put("level", level + "");
                map.put("content", content);
                // Stage rating and finishing share this payload of level and content and differ
                // only in path.
                send(path, map);
            }
        });
        builder.create().show();
    }

    /** Sends an answer to the application and shows it again. */
    private void send(String path, Map<String, String> map) {
        // applyId is added to the caller's map here, so callers pass only their own fields.
        map.put("applyId", applyId + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    // The server's msg is shown whether or not the action worked.
                    UIToast.showCentral(context, new JSONObject(result).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reload runs even when the response could not be parsed, so after any action
                // the screen shows the server's current status.
                getApplyDetail();
            }
        }.postNoDialog(path, map);
    }

    private void getApplyDetail() {
        Map<String, String> map = new HashMap<String, String>();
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
                    // status is stored before any view is set, so a later parse failure still
                    // leaves onClick using the new status.
                    status = obj.getInt("status");
                    student_name_text.setText(obj.getString("stu_name"));
                    apply_status_text.setText(MyStudentAdapter.statusText(status));
                    // Dates depend on status: 4 shows start ~ end, 3 shows 开始于 with the start
                    // time, and any other status shows 申请于 with the apply time.
                    apply_time_text.setText(status == 4 ? obj.getString("start_time") + " ~ " + obj.getString("end_time")
                            : status == 3 ? "开始于 " + obj.getString("start_time") : "申请于 " + obj.getString("apply_time"));
                    apply_content_text.setText(obj.getString("content"));
                    // reason is read for every status although it is shown only for 5, so the
                    // response must carry it. A missing key throws and skips the remaining views.
                    refuse_reason_text.setText("拒绝理由：" + obj.getString("reason"));
                    refuse_reason_text.setVisibility(status == 5 ? View.VISIBLE : View.GONE);
                    // The avatar field is a path appended to the request host.
                    ImageLoader.getInstance().displayImage(YLRequest.getHost() + obj.getString("stu_avatar"), student_img);
                    // Any status other than 1 or 3 gets the report label. Button a is hidden only
                    // for status 5.
                    action_btn_a.setText(status == 1 ? "接受" : status == 3 ? "阶段评价" : "查看评价报告");
                    action_btn_a.setVisibility(status == 5 ? View.GONE : View.VISIBLE);
                    action_btn_b.setText(status == 1 ? "拒绝" : "结束辅导");
                    // Button b shows only while the application is waiting or coaching, the two
                    // states where onClick has an action for it.
                    action_btn_b.setVisibility(status == 1 || status == 3 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/tutor/getApplyDetail", map);
    }
}
