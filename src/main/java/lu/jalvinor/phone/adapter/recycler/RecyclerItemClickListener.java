/*
 * Attaches to a RecyclerView as an item touch listener, so every touch event passes through
 * onInterceptTouchEvent. There a GestureDetector decides whether the event completes a single tap,
 * and only then are the child under the touch point and its adapter position given to the
 * listener. The listener never claims an event, so scrolling and the items' own touch handling
 * continue as normal.
 */
package lu.jalvinor.phone.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 的条目点击：轻点一个条目时把它的 View 和位置交给 OnItemClickListener。
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // The detector returns true only for the up event of a single tap. All other events return
        // false.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The event reaches the detector only when a child is under the touch point and a listener
        // is set.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION is returned for a view whose adapter position is unknown, for example
            // while its item is being removed. Such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
            }
        }
        // Returning false never intercepts the gesture, so onTouchEvent here is not called and the
        // RecyclerView handles the touch as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
