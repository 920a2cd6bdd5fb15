/*
 * Callback that receives the scroll view and its new and old scroll offsets on each change.
 */
package lu.jalvinor.phone.view.scrollview;

/**
 * ObservableScrollView 滚动时的回调
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
