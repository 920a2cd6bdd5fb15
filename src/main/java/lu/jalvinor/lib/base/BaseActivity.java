/*
 * Hosts each screen's own layout inside the shared layout_base: the id from the subclass's
 * setContentView() is inflated into base_frameLayout, header buttons found by Heads are routed to
 * the subclass's onClick, and then findView, initView and setListener run in that order before the
 * title is set. The static context holds the screen last created or resumed.
 */
package lu.jalvinor.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import lu.jalvinor.phone.R;

/**
 * 所有界面的基类：把子类的布局放进带头部的 layout_base，设置标题，
 * 头部的左右按钮交给 onClick 处理，然后依次调用 findView、initView、setListener。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    public static Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The int-returning overload is the subclass hook; its id is read before layout_base
        // replaces the content, so the subclass layout can be inflated into it.
        int layout = setContentView();
        setContentView(R.layout.layout_base);
        View.inflate(this, layout, (FrameLayout) findViewById(R.id.base_frameLayout));
        // A screen whose own layout has its header (left_btn) hides the shared one.
        if (findViewById(R.id.left_btn) != null) {
            findViewById(R.id.layout_head).setVisibility(View.GONE);
        }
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
     * @return 内容布局的 id
     */
    protected abstract int setContentView();

    protected abstract String setTitle();

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void setListener();
}
