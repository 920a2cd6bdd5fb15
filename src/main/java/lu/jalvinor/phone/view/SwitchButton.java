package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import lu.jalvinor.phone.R;

/**
 * On/off switch used as an XML tag. A click toggles it (CompoundButton); it is drawn as a track,
 * red when on and grey when off, with a white knob at the right when on and at the left when off.
 * Only a tap on the switch itself tells its listener: toggle() and setChecked() from code (a row
 * handler, a screen syncing to stored state) change it quietly.
 */
public class SwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int onColor, offColor, knobColor;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
		setFocusable(true);
		onColor = getResources().getColor(R.color.lib_switch_on);
		offColor = getResources().getColor(R.color.lib_switch_off);
		knobColor = getResources().getColor(R.color.lib_switch_knob);
	}

	private OnCheckedChangeListener listener;

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (listener != null) listener.onCheckedChanged(this, isChecked());
		return handled;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getResources().getDimensionPixelSize(R.dimen.lib_switch_width);
		int height = getResources().getDimensionPixelSize(R.dimen.lib_switch_height);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;

		paint.setColor(isChecked() ? onColor : offColor);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float inset = height / 10;
		float knob = radius - inset;
		float cx = isChecked() ? width - radius : radius;
		paint.setColor(knobColor);
		canvas.drawCircle(cx, radius, knob, paint);
	}
}
