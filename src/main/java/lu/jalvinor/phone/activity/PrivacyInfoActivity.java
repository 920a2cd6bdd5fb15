/*
 * Shows the privacy terms from its layout under a fixed title. The back button closes it with the
 * slide-right animation.
 */
package lu.jalvinor.phone.activity;

import android.view.View;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;

/**
 * 隐私条款，从注册页打开
 */
public class PrivacyInfoActivity extends BaseActivity {

    @Override
    protected int setContentView() {
        return R.layout.activity_privacy_info;
    }

    @Override
    protected String setTitle() {
        return "隐私条款";
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and other clicks do nothing.
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
