/*
 * getViewController casts the host activity to IndexActivity, so calling it from a fragment
 * attached to any other activity throws ClassCastException.
 */
package lu.jalvinor.phone.base;

import lu.jalvinor.phone.activity.IndexActivity;

/**
 * 侧滑菜单里的页面：getViewController() 是承载它的 IndexActivity，
 * 页面通过它的 getResideMenu() 打开菜单。
 */
public abstract class BaseMenuFragment extends BaseFragment {

    public IndexActivity getViewController() {
        return (IndexActivity) getActivity();
    }
}
