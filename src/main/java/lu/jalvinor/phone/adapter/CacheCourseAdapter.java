/*
 * Turns a list of cached courses into rows showing the course name, plus a second line with the
 * video count and the formatted storage size. Rows are recycled, and each one keeps its ViewHolder
 * in the view's tag.
 */
package lu.jalvinor.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CacheCourseBean;

/**
 * 离线缓存的课程列表：课程名、视频个数和占用空间。
 */
public class CacheCourseAdapter extends BaseAdapter {
    private Activity context;
    private List<CacheCourseBean> list;

    public CacheCourseAdapter(Activity context, List<CacheCourseBean> list) {
        this.context = context;
        this.list = list;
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
        // Uses the bean's own id rather than the position, so an id follows its course when the
        // list changes order.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cache_course, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.cache_course_name);
            holder.info = (TextView) convertView.findViewById(R.id.cache_course_info);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its holder in the tag, so the findViewById lookups run once
            // per inflated row.
            holder = (ViewHolder) convertView.getTag();
        }
        CacheCourseBean bean = list.get(position);
        holder.name.setText(bean.getName());
        // For example, 3 videos show as 3个视频, then two spaces, then the size text from
        // formatDataSize.
        holder.info.setText(bean.getNum() + "个视频  " + lu.jalvinor.lib.util.Math.formatDataSize(bean.getSize()));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView info;
    }
}
