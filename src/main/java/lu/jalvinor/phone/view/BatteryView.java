/*
 * Each frame is drawn from the view's current width and height. The body is a stroked outline, the
 * head a filled tab on the right, and the fill bar's width is proportional to power. setPower
 * clamps the level and invalidates, which triggers the redraw.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放器标题栏的电池：外框加按电量填充的格，电量低于 20% 为红色。
 */
public class BatteryView extends View {

    private int power = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param power 0..100
     */
    public void setPower(int power) {
        // Values are clamped to 0..100, so 150 becomes 100 and -5 becomes 0, and the fill never
        // runs past the body.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The stroke scales with the height but is never thinner than 1 px.
        float stroke = Math.max(1f, h / 10f);
        float head = w / 10f;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - head - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // The head takes the right tenth of the width and the middle third of the height.
        canvas.drawRect(w - head, h / 3, w, h * 2 / 3, paint);
        // The fill leaves 1.5 strokes clear inside the body on each side. For w 100 and h 40:
        // stroke 4, head 10, inner 78, so 50% fills 39 px starting at x 6.
        float inner = w - head - stroke * 3;
        // Below 20 the fill is red; exactly 20 stays white.
        paint.setColor(power < 20 ? Color.RED : Color.WHITE);
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + inner * power / 100f, h - stroke * 1.5f, paint);
    }
}
