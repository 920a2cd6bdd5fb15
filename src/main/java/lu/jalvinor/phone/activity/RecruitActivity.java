/*
 * Puts a RecruitFragment into R.id.recruit_fragment_layout, passing on the intent's tutor_status.
 * Apart from that it only handles the back button.
 */
package lu.jalvinor.phone.activity;

import android.os.Bundle;
import android.view.View;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.fragment.RecruitFragment;

/**
 * 招徒设置: hosts RecruitFragment with the tutor's "tutor_status" (1 enabled).
 */
public class RecruitActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recruit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "招徒设置";
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initView() {
        // A missing extra counts as 1, the enabled state.
        RecruitFragment fragment = RecruitFragment.newInstance(getIntent().getIntExtra("tutor_status", 1));
        // replace removes any fragment already in the container, so only one RecruitFragment is
        // shown there.
        getSupportFragmentManager().beginTransaction().replace(R.id.recruit_fragment_layout, fragment).commit();
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_button) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
