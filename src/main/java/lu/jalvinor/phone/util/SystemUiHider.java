/*
 * Works on the system UI visibility flags of one anchor view. hide() requests fullscreen and
 * low-profile, and also hide-navigation when the constructor flags carry FLAG_HIDE_NAVIGATION.
 * setup() installs the view's visibility callback, which reports each change to the current
 * listener as a visible/hidden boolean. setup() must have run for the listener to hear anything;
 * the listener can be set before or after it. There is no show() here.
 */
package lu.jalvinor.phone.util;

import android.app.Activity;
import android.view.View;

/**
 * 全屏播放时隐藏系统栏（状态栏，按 flags 也包括导航栏），作用在 anchor 这个 View 上；
 * 系统栏因用户操作重新出现或被隐藏时通知 OnVisibilityChangeListener。
 */
public class SystemUiHider {

    /**
     * flags 里的这一位表示连导航栏一起隐藏
     */
    public static final int FLAG_HIDE_NAVIGATION = 0x2;

    private View anchorView;
    private int flags;
    private OnVisibilityChangeListener listener;

    private SystemUiHider(View anchorView, int flags) {
        this.anchorView = anchorView;
        this.flags = flags;
    }

    /**
     * The activity argument is not used; each call returns a new, separate instance.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    public void setup() {
        anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (listener != null) {
                    // The bars count as visible when the fullscreen bit is clear, so a visibility
                    // of 0 reports true.
                    listener.onVisibilityChange((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
                }
            }
        });
    }

    public void hide() {
        int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // With flags 0x2 the navigation bar is hidden too; with flags 0 only the status bar goes.
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        anchorView.setSystemUiVisibility(visibility);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
