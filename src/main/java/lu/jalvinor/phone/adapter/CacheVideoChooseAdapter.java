/*
 * Binds a sticky-header list of videos grouped by section, with a checkbox on each video and on
 * each section header. Each header bind records its holder and section id in headerHolders. Each
 * child bind then sets those recorded header checkboxes from the public fields maps and
 * isSelectAll, which callers set before a refresh. The header text comes from getHeader, keyed by
 * the item's section id.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.recycler.BaseGroupAdapter;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;

/**
 * Cache Video Choose Adapter
 */
public class CacheVideoChooseAdapter extends BaseGroupAdapter<VideoBean, Integer, SectionBean, RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Appended on every header bind and never cleared here, so one recycled holder can appear
     * several times under different section ids.
     */
    public List<Map<String,Object>> headerHolders = new ArrayList<>();
    public boolean isCheckAll = false;
    public int isSelectAll = 0;
    /**
     * Expected keys are "position", an Integer section id, and "isChecked", a Boolean. Once
     * "position" is set, a missing "isChecked" throws on unboxing.
     */
    public Map<String,Object> maps = new HashMap<>();

    public CacheVideoChooseAdapter(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_course_menu_sec_b, viewGroup, false);
        return new ViewHolderChild(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolderChild child = (ViewHolderChild) viewHolder;
        VideoBean bean = getItem(position);

        // For the bound video's section, recorded headers are checked only when isChecked is true
        // and "position" names that section. With position 3 and isChecked true, binding a
        // section-3 video checks section 3's headers, while binding a section-5 video unchecks
        // section 5's.
        if (headerHolders.size() != 0 && maps.get("position") != null) {

            for (int i = 0; i < headerHolders.size(); i++) {
                if ((((Integer) headerHolders.get(i).get("id")).intValue()) == bean.getSectionID()) {
                    if ((Boolean) maps.get("isChecked") && bean.getSectionID() == ((Integer) maps.get("position")).intValue()) {
                        ((ViewHolderHead) headerHolders.get(i).get("holder")).checkBox.setChecked(true);
                    } else {
                        ((ViewHolderHead) headerHolders.get(i).get("holder")).checkBox.setChecked(false);
                    }
                }
            }
        }
        // A value of 1 checks and 2 unchecks every recorded header on each child bind, overriding
        // the per-section result above; any other value leaves them as they are.
        if (isSelectAll == 1) {
            for (int i = 0; i < headerHolders.size(); i++) {
                ((ViewHolderHead) headerHolders.get(i).get("holder")).checkBox.setChecked(true);
            }
        } else if (isSelectAll == 2) {
            for (int i = 0; i < headerHolders.size(); i++) {
                ((ViewHolderHead) headerHolders.get(i).get("holder")).checkBox.setChecked(false);
            }
        }
        child.titleTV.setText(bean.getName());
        // A positive id makes the checkbox invisible but still space-taking, so the title keeps
        // its place.
        if (bean.getId() > 0) {
            child.checkbox.setVisibility(View.INVISIBLE);
        } else {
            child.checkbox.setVisibility(View.VISIBLE);
        }
        child.checkbox.setChecked(bean.isCheck());
        /*数据大小*/
        if (bean.getSize() != -1) {
            child.sizTV.setText(lu.jalvinor.lib.util.Math.formatDataSize(bean.getSize()));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section id, so neighbouring videos of one section share one sticky
        // header.
        return getItem(position).getSectionID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_menu_chp, parent, false);
        return new ViewHolderHead(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("holder", holder);
        map.put("id", getItem(position).getSectionID());
        headerHolders.add(map);
        ViewHolderHead head = (ViewHolderHead) holder;
        head.titleTV.setText(getHeader(Integer.valueOf(getItem(position).getSectionID())).getChpName());
        // The header starts from the item's chpIsCheck; later child binds may overwrite it through
        // the loops above.
        head.checkBox.setChecked(getItem(position).isChpIsCheck());

    }

    class ViewHolderChild extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView sizTV;
        TextView titleTV;

        public ViewHolderChild(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            sizTV = (TextView) itemView.findViewById(R.id.cache_video_size);
            titleTV = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }

    public class ViewHolderHead extends RecyclerView.ViewHolder {
        TextView titleTV;
        public CheckBox checkBox;

        public ViewHolderHead(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.course_menu_chp_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.chp_checkbox);

        }
    }
}
