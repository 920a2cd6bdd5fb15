/*
 * A LinearLayout that registers itself as its own touch listener and feeds every touch to a
 * GestureDetector. The detector's callbacks here only print the event to standard output and
 * report it as unhandled.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CourseIndexView extends LinearLayout implements GestureDetector.OnGestureListener,View.OnTouchListener{
	GestureDetector mGestureDetector;

	public CourseIndexView(Context context) {
		super(context);
		initview();
	}

	public CourseIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}

	public CourseIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initview();
	}
	
	public void initview(){
		setOnTouchListener(this);
		// The detector calls this view's OnGestureListener methods. It is created in initview,
		// which every constructor calls, so it exists before any touch arrives.
		mGestureDetector   = new GestureDetector(this);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("滚动监听1---"+e);

		// Returning false for the down event tells the detector that the gesture is not consumed.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("滚动监听2---"+e);

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("滚动监听3---"+e);

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		System.out.println("滚动监听4---"+e1+e2+distanceX+distanceY);

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println("滚动监听5---"+e);

		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("滚动监听6---"+velocityX+velocityY);

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("滚动监听7---"+event);

		return super.onTouchEvent(event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The gesture callbacks here all return false, so this usually returns false, and the
		// framework then goes on to call onTouchEvent.
		return mGestureDetector.onTouchEvent(event);
	}

}
