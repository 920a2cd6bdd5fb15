/*
 * A ScrollView that passes the new and old offsets of each scroll change to an optional
 * ScrollViewListener. It also tells an optional OnBorderListener whether the position is at the
 * bottom, the top or in between. Both listeners are plain fields set by their setters and may be
 * null.
 */
package lu.jalvinor.phone.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能报告滚动位置的 ScrollView：每次滚动交给 ScrollViewListener，
 * 并告诉 OnBorderListener 现在是到了底部、顶部还是在中间。
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;
    private OnBorderListener onBorderListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
        // The border check measures the first child, so a view without children never reports
        // borders.
        if (onBorderListener != null && getChildCount() > 0) {
            // The bottom check comes first: when the content is no taller than the view, y is 0
            // and this condition already holds, so onBottom fires instead of onTop. Example: a
            // view 800 high over a 2000 child reaches the bottom at y >= 1200.
            if (y + getHeight() >= getChildAt(0).getMeasuredHeight()) {
                onBorderListener.onBottom();
            } else if (y == 0) {
                onBorderListener.onTop();
            } else {
                onBorderListener.onOther();
            }
        }
    }

    /**
     * 滚到底部、顶部或中间时回调
     */
    public interface OnBorderListener {
        void onBottom();

        void onTop();

        void onOther();
    }
}
