/*
 * Binds MyTeacherBean items to the same item_my_person layout that MyStudentAdapter uses, for a
 * student's list of tutors. The date line is chosen by the mode given at construction, not by each
 * item's state, so every row in one adapter shows the same kind of date. The state label is still
 * computed per item through MyStudentAdapter.statusText.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MyTeacherBean;

/**
 * A student's tutors: avatar, name, company and title, state and a date line. mode 0 coaching
 * (start date), 1 finished (start ~ end), 2 applications (date applied).
 */
public class MyTeacherAdapter extends BaseAdapter {

    private Context context;
    private List<MyTeacherBean> list;
    /**
     * Fixed for the adapter's life. Any value other than 0 or 1 takes the application branch.
     */
    private int mode;

    public MyTeacherAdapter(Context context, List<MyTeacherBean> list, int mode) {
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
        // A recycled row can be reused, since every field below is set again for each position.
        View view = convertView == null ? View.inflate(context, R.layout.item_my_person, null) : convertView;
        MyTeacherBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.person_name_text)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.person_status_text)).setText(MyStudentAdapter.statusText(bean.getStatus()));
        ((TextView) view.findViewById(R.id.person_info_text)).setText(bean.getCompany() + " " + bean.getTitle());
        // Mode 0 shows 开始于 plus the start time, mode 1 shows "start ~ end", and anything else
        // shows 申请于 plus the apply time. For example, mode 2 with apply time T shows "申请于 T"
        // whatever the item's status is.
        String time = mode == 0 ? "开始于 " + bean.getStartTime()
                : mode == 1 ? bean.getStartTime() + " ~ " + bean.getEndTime() : "申请于 " + bean.getApplyTime();
        ((TextView) view.findViewById(R.id.person_time_text)).setText(time);
        // The image address is the host followed by the avatar path, as in MyStudentAdapter.
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + bean.getAvatar_url(),
                (ImageView) view.findViewById(R.id.person_img));
        return view;
    }
}
