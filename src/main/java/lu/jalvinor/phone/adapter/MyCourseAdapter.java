/*
 * Lists a user's courses from CourseStudyBean in one of two row styles, chosen by mode at
 * construction. Mode 0 shows the last section studied, the time and the progress; any other value
 * shows the lecturer. Both styles share the title and cover, with the cover loaded from the server
 * host plus its path.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CourseStudyBean;

/**
 * "我的学习" 的课程列表。mode 0 是最近学习：学到哪一节、什么时候、进度；
 * mode 1 是课程收藏：主讲老师。
 */
public class MyCourseAdapter extends BaseAdapter {

    private Context context;
    private List<CourseStudyBean> list;
    /**
     * Fixed for the adapter's whole life, since nothing else assigns it.
     */
    private int mode;

    public MyCourseAdapter(Context context, List<CourseStudyBean> list, int mode, PullToRefreshListView listView) {
        this.context = context;
        this.list = list;
        this.mode = mode;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false);
        }
        CourseStudyBean bean = list.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView msg = (TextView) convertView.findViewById(R.id.my_course_msg);
        TextView time = (TextView) convertView.findViewById(R.id.my_course_time);
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(bean.getCrs_name());
        if (mode == 0) {
            // An empty or null section name leaves the line blank instead of showing 学习至： on its
            // own.
            msg.setText(TextUtils.isEmpty(bean.getSec_name()) ? "" : "学习至：" + bean.getSec_name());
            // For example, progress 40 shows the operation time, two spaces, then 已学40%.
            time.setText(bean.getOperation_time() + "  已学" + bean.getProgress() + "%");
        } else {
            msg.setText("主讲师：" + bean.getName());
            // Rows outside mode 0 leave the time line empty.
            time.setText("");
        }
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + bean.getCover_img_url(), image);
        return convertView;
    }
}
