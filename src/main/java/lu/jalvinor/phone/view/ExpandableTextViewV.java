/*
 * Two text views are built in code and stacked vertically: the content and, below it, the toggle.
 * A click on the toggle flips expanded. That sets the content's line limit to COLLAPSED_LINES or
 * to no limit, and swaps the label to match. The toggle is always shown, even when the text fits
 * within the limit.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：收起时只显示前几行，点 "展开" 显示全部，再点 "收起"。
 */
public class ExpandableTextViewV extends LinearLayout implements View.OnClickListener {

    /**
     * How many lines the content shows while collapsed.
     */
    private static final int COLLAPSED_LINES = 4;

    private TextView contentTV;
    private TextView toggleTV;
    /**
     * Starts false, which matches the collapsed line limit and the "展开" label that init sets.
     */
    private boolean expanded;

    public ExpandableTextViewV(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextViewV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        contentTV = new TextView(context);
        contentTV.setTextColor(Color.parseColor("#666666"));
        contentTV.setTextSize(14);
        contentTV.setLineSpacing(0, 1.2f);
        // The view starts collapsed.
        contentTV.setMaxLines(COLLAPSED_LINES);
        addView(contentTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleTV = new TextView(context);
        toggleTV.setTextColor(Color.parseColor("#ce3a46"));
        toggleTV.setTextSize(13);
        toggleTV.setGravity(Gravity.RIGHT);
        toggleTV.setText("展开");
        toggleTV.setOnClickListener(this);
        addView(toggleTV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * New text keeps the current expanded or collapsed state.
     */
    public void setText(CharSequence text) {
        contentTV.setText(text);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE works as "no line limit".
        contentTV.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggleTV.setText(expanded ? "收起" : "展开");
    }
}
