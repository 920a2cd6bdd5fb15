package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A choosable text (tag, region, sort option): getIsClick() is 1 while it is chosen.
 * setId() gives it the id of the item it shows (a region, a tag index), which getId() returns;
 * its layout id stays, so findViewById still finds it.
 */
public class ChooseTextView extends TextView {

    private int isClick = 0;
    private int itemId;
    private boolean hasItemId = false;

    public ChooseTextView(Context context) {
        super(context);
    }

    public ChooseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    @Override
    public void setId(int id) {
        itemId = id;
        hasItemId = true;
    }

    @Override
    public int getId() {
        return hasItemId ? itemId : super.getId();
    }
}
