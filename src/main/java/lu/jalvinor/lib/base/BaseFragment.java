/*
 * Builds a fragment's view only on the first onCreateView call: the layout id comes from the
 * int-returning onCreateView() overload, and findView, initView, initData and setListener then run
 * once. Later calls return the same rootView, so those hooks do not run again when the fragment's
 * view is recreated. onAttach stores the host activity in a static field shared by all subclasses.
 */
package lu.jalvinor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：第一次创建时加载 onCreateView() 给出的布局，
 * 依次调用 findView、initView、initData、setListener；之后复用 rootView。
 */
public abstract class BaseFragment extends Fragment {

    public static Activity context;

    protected View rootView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = (Activity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(onCreateView(), container, false);
            findView();
            initView();
            initData();
            setListener();
        }
        return rootView;
    }

    /**
     * @return 布局的 id
     */
    protected abstract int onCreateView();

    protected abstract String setTitle();

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();
}
