/*
 * Shows the installed version name from PackageManager in about_version inside the base layout;
 * the left header button closes the screen with a slide-right animation.
 */
package lu.jalvinor.phone.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;

/**
 * 关于：应用名、版本号和简介
 */
public class AboutMeActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected int setContentView() {
        return R.layout.activity_about_me;
    }

    @Override
    protected String setTitle() {
        return "关于我们";
    }

    @Override
    protected void findView() {
        versionText = (TextView) findViewById(R.id.about_version);
    }

    @Override
    protected void initView() {
        try {
            // If the package lookup throws, the version text keeps whatever the layout gave it.
            versionText.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_button) {
            finish();
            // Runs after finish() so this exit animation replaces the default one.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
