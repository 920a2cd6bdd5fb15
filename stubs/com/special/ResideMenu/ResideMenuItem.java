// Stand-in for the ResideMenu library's ResideMenuItem (com.special.ResideMenu): one row of the menu, an icon
// and a title; the host sets its OnClickListener.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(dp(24), padding, dp(24), padding);
        setClickable(true);
        if (icon != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(icon);
            addView(image, new LayoutParams(dp(30), dp(30)));
        }
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setPadding(dp(12), 0, 0, 0);
        addView(text);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
