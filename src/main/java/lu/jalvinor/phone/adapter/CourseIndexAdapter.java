/*
 * Turns CourseBean items into course rows with cover, name, viewer count and duration;
 * AllClassAdapter reuses it unchanged. Every field of a row is rewritten on each getView, so
 * recycled rows carry nothing over.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;

/**
 * 课程列表：每行是封面、课程名、观看人数、时长，已收藏的课程带 "已收藏"（tag1）。
 */
public class CourseIndexAdapter extends BaseAdapter {

    private Context context;
    private List<CourseBean> list;

    public CourseIndexAdapter(Context context, List<CourseBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course, parent, false);
        }
        CourseBean bean = list.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(bean.getCrs_name());
        ((TextView) convertView.findViewById(R.id.number_tv)).setText(bean.getSeenums() + "人观看");
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(bean.getTime());
        ((TextView) convertView.findViewById(R.id.tag1)).setText("1".equals(bean.getIsJoin()) ? "已收藏" : "");
        // cover_img_url is a server path and is prefixed with YLRequest.getHost().
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + bean.getCover_img_url(), image);
        return convertView;
    }
}
