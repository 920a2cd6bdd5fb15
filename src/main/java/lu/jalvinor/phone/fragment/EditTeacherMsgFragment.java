/*
 * Loads the user's profile from the server into editable fields and posts the edited values back.
 * The widgets bound in findView are filled by the reply to the request posted in initData. The
 * save button runs save, which checks the nickname, sends every field, and on success also updates
 * the nickname of the member kept by LoginKeeper. Both replies go through onFinish, which shows
 * the server's msg for any code other than 1 and a fixed message when the reply is not valid JSON.
 */
package lu.jalvinor.phone.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;

/**
 * 基本资料：昵称、性别、年龄、学校、专业，从服务器读出，保存回服务器
 */
public class EditTeacherMsgFragment extends BaseFragment {

    private ImageView avatarImg;
    private EditText nickEdit, ageEdit, schoolEdit, majorEdit;
    private RadioButton maleRadio, femaleRadio;
    private Button saveBtn;

    public static EditTeacherMsgFragment newInstance() {
        return new EditTeacherMsgFragment();
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_edit_teacher_msg;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected void findView() {
        avatarImg = (ImageView) rootView.findViewById(R.id.user_avatar_img);
        nickEdit = (EditText) rootView.findViewById(R.id.user_nick_edit);
        maleRadio = (RadioButton) rootView.findViewById(R.id.user_sex_male);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.user_sex_female);
        ageEdit = (EditText) rootView.findViewById(R.id.user_age_edit);
        schoolEdit = (EditText) rootView.findViewById(R.id.user_school_edit);
        majorEdit = (EditText) rootView.findViewById(R.id.user_major_edit);
        saveBtn = (Button) rootView.findViewById(R.id.user_save_btn);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 1 is success; any other code only shows the server's msg and leaves the
                    // fields as they are.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject user = jsonObject.getJSONObject("result");
                        // avatar_url is a server path, so the host is put in front of it.
                        ImageLoader.getInstance().displayImage(YLRequest.getHost() + user.getString("avatar_url"), avatarImg);
                        nickEdit.setText(user.getString("nick_name"));
                        // Each radio is checked only when sex equals its own value, so an empty or
                        // unknown value leaves both unchecked.
                        maleRadio.setChecked(user.getString("sex").equals("男"));
                        femaleRadio.setChecked(user.getString("sex").equals("女"));
                        // getString throws JSONException for a missing key, so one absent field
                        // leaves the later fields empty and shows the failure toast.
                        ageEdit.setText(user.getString("age"));
                        schoolEdit.setText(user.getString("school"));
                        majorEdit.setText(user.getString("major"));
                    } else {
                        UIToast.showCentral(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "获取资料失败");
                }
            }
        }.postNoDialog("/personal/getUserInfo", new HashMap<String, String>());
    }

    @Override
    protected void setListener() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Final so the reply handler can put the saved nickname into the kept member after
        // success.
        final String nick = nickEdit.getText().toString().trim();
        // Checked after trimming, so a nickname made only of spaces is rejected too and no request
        // is sent.
        if (TextUtils.isEmpty(nick)) {
            UIToast.showCentral(context, "昵称不能为空");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("nick_name", nick);
        // With neither radio checked, an empty sex is sent.
        map.put("sex", maleRadio.isChecked() ? "男" : femaleRadio.isChecked() ? "女" : "");
        // Age, school and major are sent trimmed and may be empty.
        map.put("age", ageEdit.getText().toString().trim());
        map.put("school", schoolEdit.getText().toString().trim());
        map.put("major", majorEdit.getText().toString().trim());
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // 其他界面显示的昵称来自登录时保存的用户
                        MemberBean member = LoginKeeper.getMember();
                        // When no member is kept, only the server copy changes.
                        if (member != null) {
                            member.setNick_name(nick);
                            // Writes the changed member back through LoginKeeper so the new
                            // nickname is stored there as well.
                            LoginKeeper.getInstance().write();
                        }
                        UIToast.showCentral(context, "保存成功");
                    } else {
                        UIToast.showCentral(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "保存失败");
                }
            }
        }.postNoDialog("/personal/updateUserInfo", map);
    }
}
