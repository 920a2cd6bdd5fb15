/*
 * Shows one course comment per row: the name, content and time from GetCommentBean, and the avatar
 * loaded by ImageLoader. Rows are inflated once and then reused, with every field rewritten on
 * each bind.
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

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.GetCommentBean;

/**
 * 课程评论列表：头像、昵称、内容、时间。
 */
public class CourseCommentAdapter extends BaseAdapter {

    private Context context;
    private List<GetCommentBean> list;

    public CourseCommentAdapter(Context context, List<GetCommentBean> list) {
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
            // Inflating against parent with attach set to false keeps the row's layout params
            // without adding the row to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_comment, parent, false);
        }
        GetCommentBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.comment_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.comment_content)).setText(bean.getContent());
        ((TextView) convertView.findViewById(R.id.comment_time)).setText(bean.getCommentTime());
        // getAvatar holds a path appended to YLRequest.getHost(); a recycled row starts loading
        // the new avatar into the same ImageView.
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + bean.getAvatar(),
                (ImageView) convertView.findViewById(R.id.comment_avatar));
        return convertView;
    }
}
