// Stand-in for the ResideMenu library's ResideMenu (com.special.ResideMenu): a side menu beside the content.
// attachToActivity moves the activity's content into this view; openMenu, or a sideways swipe over the content,
// slides the content aside to show the menu of that side, and a tap on the content, or closeMenu, slides it back.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final long DURATION = 250;

    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final FrameLayout content;
    private boolean opened;
    private float downX, downY;
    private boolean swiped;

    public ResideMenu(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        leftMenu = addMenu(context, Gravity.LEFT);
        rightMenu = addMenu(context, Gravity.RIGHT);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private LinearLayout addMenu(Context context, int side) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        menu.setVisibility(INVISIBLE);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, side));
        return menu;
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View main = decor.getChildAt(0);
        decor.removeViewAt(0);
        content.addView(main);
        decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menu(direction).addView(item);
    }

    public void openMenu(int direction) {
        LinearLayout menu = menu(direction);
        menu(1 - direction).setVisibility(INVISIBLE);
        menu.setVisibility(VISIBLE);
        opened = true;
        float shift = menu.getWidth() > 0 ? menu.getWidth() : getWidth() * 0.6f;
        content.animate().translationX(direction == DIRECTION_RIGHT ? -shift : shift).setDuration(DURATION).start();
    }

    public void closeMenu() {
        opened = false;
        content.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    leftMenu.setVisibility(INVISIBLE);
                    rightMenu.setVisibility(INVISIBLE);
                }
            }
        }).start();
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * While the menu is open, a touch on the (moved) content closes it instead of reaching the content;
     * while it is closed, a sideways swipe opens the menu of the side the content moves away from.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (opened) {
            float x = ev.getX() - content.getTranslationX();
            if (x >= content.getLeft() && x < content.getRight()) {
                return true;
            }
        } else if (swipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!opened) {
            swipe(ev);
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (swiped) {
                swiped = false;
            } else {
                closeMenu();
            }
        }
        return true;
    }

    /** Keeps where a touch starts; opens a menu once the touch has moved sideways a fifth of the width. */
    private boolean swipe(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = ev.getX() - downX;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > getWidth() / 5f
                && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
            int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
            if (menu(direction).getChildCount() > 0) {
                swiped = true;
                openMenu(direction);
                return true;
            }
        }
        return false;
    }

    private LinearLayout menu(int direction) {
        return direction == DIRECTION_RIGHT ? rightMenu : leftMenu;
    }
}
