/*
 * Builds each row of the career menu from a map that holds a RegionBean under "1" and a List of
 * RegionBean under "2". getView writes the career name and adds one tag per sub-career to a
 * FlowLayout. Tapping a tag hides the menu, marks it closed, rotates the button given to
 * setImgBtn, then sets the sub-career on TeacherListActivity and requests its tutor list with 0.
 * setImgBtn must therefore be called before any tag can be tapped.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherListActivity;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.TeacherCategoriseMenu;

/**
 * Rows of the career menu of the tutor list: the career ("1") and its sub-careers ("2") as tags.
 * Tapping a sub-career closes the menu and lists that sub-career's tutors, as tapping a row does
 * for the career.
 */
public class TeacherCGMenuListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private TeacherCategoriseMenu menu;
    /**
     * The button that the rotate_b animation turns when a tag is tapped. It stays null until
     * setImgBtn is called.
     */
    private ImageButton imgBtn;

    public TeacherCGMenuListAdapter(Context context, List<Map<String, Object>> list, TeacherCategoriseMenu menu) {
        this.context = context;
        this.list = list;
        this.menu = menu;
    }

    public void setImgBtn(ImageButton imgBtn) {
        this.imgBtn = imgBtn;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Tags are appended to
        // the FlowLayout, so a reused row would still hold the previous position's tags.
        View view = View.inflate(context, R.layout.item_teacher_category, null);
        RegionBean career = (RegionBean) list.get(position).get("1");
        ((TextView) view.findViewById(R.id.category_name_text)).setText(career.getName());
        FlowLayout children = (FlowLayout) view.findViewById(R.id.category_child_layout);
        children.setHorizontalSpacing(20);
        children.setVerticalSpacing(10);
        // The cast is unchecked, so the "2" entry must be a List of RegionBean. If the entry is
        // missing, the for-each loop throws on null.
        for (final RegionBean child : (List<RegionBean>) list.get(position).get("2")) {
            TextView tag = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
            tag.setText(child.getName());
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is hidden and its shown flag set to 0 before the list is reloaded.
                    menu.setVisibility(View.GONE);
                    menu.setIsShow(0);
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_b);
                    // fillAfter keeps the button at the rotation's end position instead of
                    // snapping back when the animation finishes.
                    operatingAnim.setFillAfter(true);
                    operatingAnim.setInterpolator(new LinearInterpolator());
                    imgBtn.startAnimation(operatingAnim);
                    // Both calls are static on TeacherListActivity. The sub-career id and name are
                    // set first, and then getTeacherList(0) is called.
                    TeacherListActivity.setCareerId(child.getId(), child.getName());
                    TeacherListActivity.getTeacherList(0);
                }
            });
            children.addView(tag);
        }
        return view;
    }
}
