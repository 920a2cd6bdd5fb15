/*
 * Sets system UI visibility flags on one anchor view. hide() requests fullscreen and low-profile,
 * adding hide-navigation when the flags carry FLAG_HIDE_NAVIGATION. show() clears them all. No
 * listener is kept, so changes made by the system are not reported.
 */
package lu.jalvinor.phone.util.statusbar;

import android.app.Activity;
import android.view.View;

/**
 * 隐藏和显示系统栏（状态栏，按 flags 也包括导航栏），作用在 anchor 这个 View 上。
 */
public class SystemUiHider {

    /**
     * flags 里的这一位表示连导航栏一起隐藏
     */
    public static final int FLAG_HIDE_NAVIGATION = 0x2;

    private View anchorView;
    private int flags;

    private SystemUiHider(View anchorView, int flags) {
        this.anchorView = anchorView;
        this.flags = flags;
    }

    /**
     * The activity argument is unused; each call builds a fresh instance.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    /**
     * 开始时系统栏是显示的
     */
    public void setup() {
        show();
    }

    public void hide() {
        int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        anchorView.setSystemUiVisibility(visibility);
    }

    public void show() {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag hide() set.
        anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
