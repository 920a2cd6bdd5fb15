/*
 * Builds rows for a two-level picker. Each list element maps "1" to a parent RegionBean, shown as
 * the row title, and "2" to a list of child RegionBeans, shown as toggle tags in a FlowLayout. The
 * chosen children live in tagList and are matched by id. setTagBg replaces that selection and
 * redraws, each tag click adds or removes its child, and getTagList returns the live list.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.view.ChooseTextView;
import lu.jalvinor.phone.view.FlowLayout;

/**
 * Rows of the coaching-direction picker: a career ("1") and its sub-careers ("2") as tags that
 * toggle; getTagList() gives the chosen sub-careers, setTagBg() the ones chosen before.
 */
public class CoachDirectionListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Membership is matched by id, not by object, so beans from setTagBg and from the row data
     * count as the same child when their ids agree.
     */
    private ArrayList<RegionBean> tagList = new ArrayList<RegionBean>();

    public CoachDirectionListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Copies the given beans into the selection; null clears it.
     */
    public void setTagBg(List<RegionBean> tags) {
        tagList.clear();
        if (tags != null) {
            tagList.addAll(tags);
        }
        notifyDataSetChanged();
    }

    public List<RegionBean> getTagList() {
        // Returns the adapter's own list, so later clicks change what the caller holds.
        return tagList;
    }

    /**
     * Linear search by id; returns -1 when the id is not chosen.
     */
    private int indexOf(int id) {
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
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
        // Inflates a fresh row on every call, so the tags always reflect tagList at drawing time.
        View view = View.inflate(context, R.layout.item_coach_direction, null);
        RegionBean career = (RegionBean) list.get(position).get("1");
        ((TextView) view.findViewById(R.id.direction_name_text)).setText(career.getName());
        FlowLayout children = (FlowLayout) view.findViewById(R.id.direction_child_layout);
        children.setHorizontalSpacing(20);
        children.setVerticalSpacing(10);
        for (final RegionBean child : (List<RegionBean>) list.get(position).get("2")) {
            final ChooseTextView tag = (ChooseTextView) LayoutInflater.from(context)
                    .inflate(R.layout.view_choose_tag_tv, null);
            tag.setText(child.getName());
            tag.setId(child.getId());
            show(tag, indexOf(child.getId()) >= 0);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the position before the toggle. When i >= 0 the child was chosen, so it
                    // is removed and shown unchosen; when i is -1 it is added and shown chosen.
                    int i = indexOf(child.getId());
                    if (i >= 0) {
                        tagList.remove(i);
                    } else {
                        tagList.add(child);
                    }
                    show(tag, i < 0);
                }
            });
            children.addView(tag);
        }
        return view;
    }

    /**
     * Chosen tags are white on solid red, others are red text on a red frame; setIsClick records
     * the state as 1 or 0.
     */
    private void show(ChooseTextView tag, boolean chosen) {
        tag.setIsClick(chosen ? 1 : 0);
        tag.setTextColor(Color.parseColor(chosen ? "#FFFFFF" : "#ce3a46"));
        tag.setBackgroundResource(chosen ? R.drawable.icon_solid_red : R.drawable.icon_red_frame_btn);
    }
}
