/*
 * Hosts EditTeacherMsgFragment in the recruit_fragment_layout container under a fixed title, with
 * a left button that closes the screen using a slide animation.
 */
package lu.jalvinor.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.fragment.EditTeacherMsgFragment;

/**
 * 个人资料
 */
public class UserMessageActivity extends BaseFragmentActivity {
    private ImageButton left_button;
    private EditTeacherMsgFragment editTeacherMsgFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the container and left button exist for
        // lookups done during base-class creation.
        setContentView(R.layout.activity_recruit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "个人资料";
    }

    @Override
    protected void findView() {
        left_button = (ImageButton) findViewById(R.id.left_button);
    }

    @Override
    protected void initView() {
        editTeacherMsgFragment = EditTeacherMsgFragment.newInstance();
        // replace rather than add, so running this again swaps the fragment instead of stacking a
        // second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.recruit_fragment_layout, editTeacherMsgFragment).commit();
    }

    @Override
    protected void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
