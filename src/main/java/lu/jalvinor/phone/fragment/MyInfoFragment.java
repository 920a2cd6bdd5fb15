/*
 * Drives the account page: it shows the user's name, avatar, bean balance, unread-message badge
 * and application badges, and routes each tap to another activity. Each onResume reads the stored
 * message count and registers a receiver that raises the badge by one per broadcast; onPause
 * unregisters it. Visibility of the teacher and applicant sections is chosen from the stored
 * member role. When logged in, onResume shows the stored name and avatar, then getTutor posts to
 * the catalog endpoint and writes the returned name, avatar and tutor id back into the stored
 * member before redrawing. The tutor_status field and the count field are shared between these
 * callbacks and the click listener.
 */
package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ApplyToTeacherActivity;
import lu.jalvinor.phone.activity.CatchVideoActivity;
import lu.jalvinor.phone.activity.InformationActivity;
import lu.jalvinor.phone.activity.AllPlanActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.RecruitActivity;
import lu.jalvinor.phone.activity.SettingActivity;
import lu.jalvinor.phone.activity.TradeRecordActivity;
import lu.jalvinor.phone.activity.UserMessageActivity;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.CircleImageView;
import lu.jalvinor.phone.view.UIHelpView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is looked up once in findView, and setListener, onResume and getTutor then reuse
 * those references, so findView must have run before any of them.
 */
public class MyInfoFragment extends BaseFragment {
    /**
     * Takes no arguments and sets no bundle, so every instance starts alike and all of its state
     * is built in the lifecycle callbacks.
     */
    public static MyInfoFragment newInstance() {
        MyInfoFragment fragment = new MyInfoFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_info;
    }

    private TextView message_count_text,user_name_text,user_balance_text;
    private FrameLayout msg_count_layout ,my_student_btn_layout;
    private Button setting_btn, live_show_btn,user_student_btn,my_apply_btn;
    private Button user_teacher_btn,my_course_btn,account_balance_btn, apply_to_teacher_btn,cache_video_btn,user_recruit_btn ;
    private Button student_apply_btn;
    private RelativeLayout relativeLayout;
    private FrameLayout apply_to_teacher_layout;
    private FrameLayout student_apply_circle,account_balance_layout,my_apply_circle;
    private LinearLayout user_balance_layout ,teacher_have_layout;
    private CircleImageView user_head_img;
    private ImageView yundou_help;
    private TextView un_apply_num,my_apply_num;
    /**
     * Starts at 1 and is overwritten by each successful catalog reply; the recruit button forwards
     * whichever value is current.
     */
    private int tutor_status = 1;


    @Override
    protected void findView() {
        // Each cast must match the view type declared in the layout for that id, or the lookup
        // throws ClassCastException.
        message_count_text = (TextView) rootView.findViewById(R.id.message_count_text);
        msg_count_layout = (FrameLayout) rootView.findViewById(R.id.msg_count_layout);
        user_balance_text = (TextView) rootView.findViewById(R.id.user_balance_text);

        setting_btn = (Button) rootView.findViewById(R.id.setting_btn);
        live_show_btn = (Button) rootView.findViewById(R.id.live_show_btn);
        user_teacher_btn = (Button) rootView.findViewById(R.id.user_teacher_btn);
        user_name_text = (TextView) rootView.findViewById(R.id.user_name_text);
        user_balance_layout = (LinearLayout) rootView.findViewById(R.id.user_balance_layout);
        my_student_btn_layout = (FrameLayout) rootView.findViewById(R.id.my_student_btn_layout);
        user_head_img = (CircleImageView) rootView.findViewById(R.id.user_head_img);
        user_student_btn = (Button) rootView.findViewById(R.id.user_student_btn);
        apply_to_teacher_layout = (FrameLayout) rootView.findViewById(R.id.apply_to_teacher_layout);
        account_balance_layout=(FrameLayout) rootView.findViewById(R.id.account_balance_layout);
        account_balance_btn=(Button) rootView.findViewById(R.id.account_balance_btn);
        my_course_btn = (Button) rootView.findViewById(R.id.my_course_btn);
        // The view with id right_btn is kept here; the click listener treats it as the message
        // entry.
        relativeLayout=(RelativeLayout) rootView.findViewById(R.id.right_btn);
        apply_to_teacher_btn = (Button) rootView.findViewById(R.id.apply_to_teacher_btn);
        cache_video_btn = (Button) rootView.findViewById(R.id.cache_video_btn);
        yundou_help = (ImageView) rootView.findViewById(R.id.yundou_help);
        teacher_have_layout = (LinearLayout) rootView.findViewById(R.id.teacher_have_layout);
        user_recruit_btn = (Button) rootView.findViewById(R.id.user_recruit_btn);
        student_apply_btn = (Button) rootView.findViewById(R.id.student_apply_btn);
        my_apply_btn = (Button) rootView.findViewById(R.id.my_apply_btn);
        un_apply_num = (TextView) rootView.findViewById(R.id.un_apply_num);
        my_apply_num = (TextView) rootView.findViewById(R.id.my_apply_num);
        my_apply_circle = (FrameLayout) rootView.findViewById(R.id.my_apply_circle);
        student_apply_circle = (FrameLayout) rootView.findViewById(R.id.student_apply_circle);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching it lets pause run even when registration failed in onResume.
        try {
            if (receiver != null)
                context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void setListener() {
        // One listener serves every clickable view and dispatches on the view id; views not wired
        // here, such as the badge layouts, get no click handling.
        live_show_btn.setOnClickListener(listener);
        setting_btn.setOnClickListener(listener);
        user_name_text.setOnClickListener(listener);
        user_student_btn.setOnClickListener(listener);
        account_balance_btn.setOnClickListener(listener);
        my_course_btn.setOnClickListener(listener);
        relativeLayout.setOnClickListener(listener);
        apply_to_teacher_btn.setOnClickListener(listener);
        user_teacher_btn.setOnClickListener(listener);
        cache_video_btn.setOnClickListener(listener);
        user_head_img.setOnClickListener(listener);
        yundou_help.setOnClickListener(listener);
        user_recruit_btn.setOnClickListener(listener);
        student_apply_btn.setOnClickListener(listener);
        my_apply_btn.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is also handed the badge views, but the visibility is settled again here from
        // its result; for example, 3 shows the badge with text "3", and 0 hides it.
        count = MessageUtil.getMsgCount(context, message_count_text, msg_count_layout);
        if (count != 0) {
            msg_count_layout.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_layout.setVisibility(View.GONE);
        }
        // When logged out the counter is reset after the badge is drawn, so later broadcasts count
        // up from 1; when logged in they add to the stored count.
        if (!LoginKeeper.getInstance().isLogin()) {
            count = 0;
        }
        try {
            // The action string must match the one used by the sender exactly, or no broadcast
            // arrives.
            IntentFilter intentFilter = new IntentFilter("baidu.lu.yun.messsage.count");
            // A fresh receiver is made on each resume and kept in the field, so the onPause
            // unregister targets the most recently registered instance.
            receiver = new MyReceiver();
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception ignored) {
        }

        // Role "2" shows the teacher section and hides the apply section; any other non-empty role
        // does the reverse, and an empty role leaves both as they were.
        String role = LoginKeeper.getMember().getRole();
        if (!TextUtils.isEmpty(role)) {
            if (LoginKeeper.getMember().getRole().equals("2")) {
                teacher_have_layout.setVisibility(View.VISIBLE);
                apply_to_teacher_layout.setVisibility(View.GONE);
            } else {
                teacher_have_layout.setVisibility(View.GONE);
                apply_to_teacher_layout.setVisibility(View.VISIBLE);
            }
        }


        if (LoginKeeper.getInstance().isLogin()) {
            String nickname = LoginKeeper.getMember().getNick_name();
            user_name_text.setText(nickname);
            imageLoader = ImageLoader.getInstance();
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; memory and disk caching
            // let the later reload in getTutor reuse the bitmap when the URL has not changed.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            // The avatar path is relative, so the server address is prepended. This first load uses the
            // locally stored member so the header fills before the server answers.
            imageLoader.loadImage(YLRequest.getHost() + LoginKeeper.getMember().getAvatar_url(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    user_head_img.setImageBitmap(loadedImage);
                }
            });
            // Runs after the stored data is shown, so its reply can replace the name, avatar and
            // badges once the server answers.
            getTutor();


        } else {
            // The click listener compares the name label with this same literal to decide between
            // login and profile, so the two strings must stay identical.
            user_name_text.setText("点击登录");
            user_head_img.setImageResource(R.drawable.icon_default_head);
            apply_to_teacher_layout.setVisibility(View.VISIBLE);
            teacher_have_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts an empty parameter map to the catalog endpoint without a progress dialog; all UI
     * updates happen in onFinish once the reply arrives.
     */
    private void getTutor()
    {
        Map<String,String> map= new HashMap<String,String>();
        new YLRequest(context){
            @Override
            public void onFinish(String result) {
                // A code of 1 means success; any other code shows the reply's msg field as a
                // centred toast. A JSONException, for example from a missing result key, is only
                // printed and the screen keeps what onResume drew.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1)
                    {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        //tutor 0表示不是老师，1表示是老师
                        String role = LoginKeeper.getMember().getRole();
                        // Teacher status is taken from the stored member role, not from the reply,
                        // so it matches what onResume used for section visibility.
                        int tutor = 0;
                        if (role.equals("2")) {
                            tutor = 1;
                        } else{
                            tutor = 0;
                        }
                        // The unprocessed count arrives as a string and is parsed only when
                        // non-empty; an empty string leaves apply_num at 0, which hides the
                        // received-applications badge.
                        String apply_num_str = resultObj.getString("unprocessed_apply_num");
                        int apply_num = 0;
                        int tutor_id = resultObj.getInt("tutor_id");
                        // Stored on the field so a later tap on the recruit button passes this
                        // value on.
                        tutor_status = resultObj.getInt("tutor_status");
                        MemberBean memberBean = LoginKeeper.getMember();
                        if ( LoginKeeper.getMember()!=null){

                            String username = resultObj.getString("name");
                            // getString throws when the url key is absent; the catch keeps the
                            // previously stored avatar path in that case.
                            try {
                                String url = resultObj.getString("url");
                                memberBean.setAvatar_url(url);
                            }catch (Exception e){

                            }
                            memberBean.setTutor_id(tutor_id+"");
                            memberBean.setNick_name(username);
                            // The updated member is set and then written out, so the next onResume
                            // shows the new name and avatar before the server replies.
                            LoginKeeper.setMember(memberBean);
                            LoginKeeper.getInstance().write();
                        }
                        user_name_text.setText(LoginKeeper.getMember().getNick_name());
                        DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        // imageLoader was assigned in onResume just before getTutor was called, so
                        // it is set when this callback runs.
                        imageLoader.loadImage(YLRequest.getHost() + LoginKeeper.getMember().getAvatar_url(), options2, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                user_head_img.setImageBitmap(loadedImage);
                            }
                        });
                        if (!TextUtils.isEmpty(apply_num_str)) {
                            apply_num = Integer.parseInt(apply_num_str);
                        }
                        int applyNo = resultObj.getInt("applyNo");
                        // The beans value is shown as returned, with the unit suffix appended; for
                        // example, "120" becomes "120" followed by that suffix.
                        user_balance_text.setText(resultObj.getString("beans") + "云豆");
                        // Teachers also get the received-applications badge; in both branches the
                        // sent-applications badge shows applyNo when it is non-zero and is hidden
                        // when it is 0.
                        if (tutor == 1) {

                            apply_to_teacher_layout.setVisibility(View.GONE);
                            if (apply_num!=0){
                                un_apply_num.setText(apply_num+"");
                                student_apply_circle.setVisibility(View.VISIBLE);
                            }else {
                                student_apply_circle.setVisibility(View.GONE);
                            }

                            if (applyNo!=0){
                                my_apply_num.setText(applyNo+"");
                                my_apply_circle.setVisibility(View.VISIBLE);
                            }else {
                                my_apply_circle.setVisibility(View.GONE);
                            }

                        } else {
                            if (applyNo!=0){
                                my_apply_num.setText(applyNo+"");
                                my_apply_circle.setVisibility(View.VISIBLE);
                            }else {
                                my_apply_circle.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        UIToast.showCentral(MyInfoFragment.context, jsonObject.get("msg").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/personal/catalog", map);
    }
    /**
     * Forward screens open with the push-left animation, while login screens slide in from the
     * bottom; several entries check the login state first and fall back to the login screen.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // The message entry opens messages only when logged in; otherwise it opens login.
                case R.id.right_btn:
                    if (LoginKeeper.getInstance().isLogin()) {
                        Intent intent = new Intent(context, MessageActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                // Opens the teacher application screen with no login check.
                case R.id.apply_to_teacher_btn:
                    Intent intent = new Intent(context, ApplyToTeacherActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.user_head_img:
                    if (LoginKeeper.getInstance().isLogin()) {
                        Intent intent2 = new Intent(context, UserMessageActivity.class);
                        startActivity(intent2);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent3 = new Intent(context, LoginActivity.class);
                        startActivity(intent3);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.setting_btn:
                    Intent intent4 = new Intent(context, SettingActivity.class);
                    startActivity(intent4);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.user_name_text:
                    // The choice depends on the label text set in onResume rather than on the
                    // login state, so the label must be set before the first tap.
                    if (user_name_text.getText().toString().equals("点击登录")) {
                        Intent intent5 = new Intent(context, LoginActivity.class);
                        startActivity(intent5);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    } else {
                        Intent intent5 = new Intent(context, UserMessageActivity.class);
                        startActivity(intent5);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                    break;
                // Builds the help dialog with its title; its button only dismisses the dialog.
                case R.id.yundou_help:
                    lu.jalvinor.phone.view.UIHelpView.Builder builder = new UIHelpView.Builder(
                            context);
                    builder.setTitle("关于云豆");
                    builder.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                case R.id.user_recruit_btn:
                    Intent recruit = new Intent(context, RecruitActivity.class);
                    // Passes the last tutor_status from the catalog reply, or the initial 1 if no
                    // successful reply has arrived yet.
                    recruit.putExtra("tutor_status", tutor_status);
                    startActivity(recruit);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                // InformationActivity is shared by several buttons; each sends a title and a
                // distinct view_type (2 to 6 here) to choose which list it shows.
                case R.id.student_apply_btn:
                    Intent intent8 = new Intent(context, InformationActivity.class);
                    intent8.putExtra("title", "收到的申请");
                    intent8.putExtra("view_type", 3);
                    startActivity(intent8);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                // Opens the student list with no login check, unlike the tutor and course entries
                // below.
                case R.id.user_student_btn:
                    Intent intent9 = new Intent(context, InformationActivity.class);
                    intent9.putExtra("title", "我的学员");
                    intent9.putExtra("view_type", 2);
                    startActivity(intent9);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.account_balance_btn:
                    Intent intent10 = new Intent(context, TradeRecordActivity.class);
                    startActivity(intent10);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.my_apply_btn:
                    if (LoginKeeper.getInstance().isLogin()) {
                        Intent intent12 = new Intent(context, InformationActivity.class);
                        intent12.putExtra("title", "发出的申请");
                        intent12.putExtra("view_type", 4);
                        startActivity(intent12);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent3 = new Intent(context, LoginActivity.class);
                        startActivity(intent3);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.user_teacher_btn:
                    if (LoginKeeper.getInstance().isLogin()) {
                        Intent intent11 = new Intent(context, InformationActivity.class);
                        intent11.putExtra("title", "我的导师");
                        intent11.putExtra("view_type", 5);
                        startActivity(intent11);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent3 = new Intent(context, LoginActivity.class);
                        startActivity(intent3);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.my_course_btn:
                    if (LoginKeeper.getInstance().isLogin()) {
                        Intent intent13 = new Intent(context, InformationActivity.class);
                        intent13.putExtra("title", "我的学习");
                        intent13.putExtra("view_type", 6);
                        startActivity(intent13);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent3 = new Intent(context, LoginActivity.class);
                        startActivity(intent3);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                // Opens the cached-video screen with no login check.
                case R.id.cache_video_btn:
                    Intent intent5 = new Intent(context, CatchVideoActivity.class);
                    startActivity(intent5);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                // Starts its activity without overriding the transition, so the default animation
                // is used.
                case R.id.live_show_btn:
                    Intent intent_live = new Intent(context, AllPlanActivity.class);
                    startActivity(intent_live);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by onResume and MyReceiver; receivers registered without a handler run on the main
     * thread, so both touch it on that thread.
     */
    private int count = 0;

    /**
     * Each matching broadcast adds one to the count and ignores the intent's contents; for
     * example, a count of 2 becomes 3 and the badge shows "3".
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            count++;
            // After the increment the count is at least 1 unless it has overflowed, so in practice
            // this branch always runs and the badge is shown.
            if (count != 0) {
                msg_count_layout.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }

        }
    }

    /**
     * Kept so onPause can unregister the same instance that onResume registered.
     */
    private MyReceiver receiver;
    /**
     * Set to the shared ImageLoader instance in onResume and reused by the catalog callback to
     * reload the avatar.
     */
    private ImageLoader imageLoader;
}
