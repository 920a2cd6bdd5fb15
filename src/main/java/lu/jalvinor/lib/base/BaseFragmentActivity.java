/*
 * onCreate expects the content view to be in place already, because Heads.wire and the title
 * lookup search the current view hierarchy; a button missing at that point is simply left unwired.
 * Then findView, initView and setListener run in order and the title is set last. The static
 * context follows the screen last created or resumed, and showToastbgblack forwards to
 * UIToast.showCentral.
 */
package lu.jalvinor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import lu.jalvinor.lib.view.UIToast;

/**
 * 带 Fragment 的界面基类：子类在 super.onCreate 之前自己 setContentView，
 * 基类随后把头部按钮交给 onClick，依次调用 findView、initView、setListener 并设置标题。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    public static Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Heads.wire(this, this);
        findView();
        initView();
        setListener();
        Heads.title(this, setTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    /**
     * 屏幕中间的黑底提示
     */
    public void showToastbgblack(Context context, String msg) {
        UIToast.showCentral(context, msg);
    }

    protected abstract String setTitle();

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void setListener();
}
