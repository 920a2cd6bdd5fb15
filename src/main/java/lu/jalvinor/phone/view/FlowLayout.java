/*
 * onMeasure and onLayout walk the non-GONE children with the same wrap rule, so the layout fills
 * the measured size. A child moves to a new row when it is not first in its row and its right edge
 * would pass the content width. GONE children take no space. The spacing fields apply at the next
 * measure and layout pass.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row where the width runs out.
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        // x is the next child's left edge within the row, y the current row's top, and usedWidth
        // the widest row so far, all without padding.
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the layout's own specs, so one child may be as wide as
            // the whole layout.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Because of x > 0, a child wider than the row still takes a row of its own. With
            // maxWidth 100, spacing 10 and widths 60 and 50, the second would start at 70; 70 + 50
            // = 120 > 100, so it wraps.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            x += w + horizontalSpacing;
            // The spacing added after the last child of a row is taken off again.
            usedWidth = Math.max(usedWidth, x - horizontalSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // y already holds every finished row plus its vertical spacing; the last row's height is
        // added here.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // With no width limit everything stays in one row and the width is that row plus padding;
        // otherwise the offered width is used.
        setMeasuredDimension(unbounded ? usedWidth + getPaddingLeft() + getPaddingRight()
                        : resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right content edge in the layout's own coordinates; x below starts at the
        // left padding.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, shifted by the left padding.
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            // Children keep their measured sizes and are aligned to the top of their row.
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
