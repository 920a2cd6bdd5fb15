/*
 * Puts each subclass's own layout inside a shared page that has a heading bar. On the first call,
 * onCreateView inflates layout_base and adds the view from the no-argument onCreateView() into
 * base_frameLayout. It then calls findView, initView, initData and setListener in that order.
 * Later calls reuse the inherited rootView and only refresh the heading text from setTitle().
 */
package lu.jalvinor.phone.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import lu.jalvinor.phone.R;

public abstract class BaseFragment extends lu.jalvinor.lib.base.BaseFragment {
    private FrameLayout baseFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Setup runs only while rootView is null, so views and listeners are not rebuilt when the
        // view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_base, container, false);
            baseFrameLayout = (FrameLayout) rootView.findViewById(R.id.base_frameLayout);
            View v = View.inflate(context, onCreateView(), null);
            baseFrameLayout.addView(v);
            findView();
            initView();
            initData();
            setListener();
        }
        //设置头部文字
        TextView headTV = (TextView) rootView.findViewById(android.R.id.title);
        // If the layout has no view with android.R.id.title, setting the heading text is skipped.
        if (headTV != null) {
            headTV.setText(setTitle());
        }
        
        return rootView;
    }

    public void setNoNetwork() {
        // Clears the subclass content but keeps the heading; onCreateView must have run first,
        // because baseFrameLayout is set there.
        baseFrameLayout.removeAllViews();
    }

    /**
     * 设置标题
     * 
     * @return 标题文字
     */
    @Override
    protected abstract String setTitle();

    /**
     * Like the button setters below, this needs rootView to be built already.
     */
    public void setHideTitle(boolean hide) {
        if (hide) {
            rootView.findViewById(R.id.layout_head).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButtonResource(int resId) {
        ImageButton iv = (ImageButton) rootView.findViewById(R.id.left_button);
        iv.setImageResource(resId);
    }

    /**
     * 设置右键图标
     * 
     * @param resId
     */
    public void setRightButtonResource(int resId) {
        ImageButton iv = (ImageButton) rootView.findViewById(R.id.right_button);
        iv.setImageResource(resId);
    }

}
