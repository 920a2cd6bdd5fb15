/*
 * Binds a list of MyStudentsBean to item_my_person rows for a ListView. getView reuses the row it
 * is given or inflates one, then fills the nickname, the state label, the application content, a
 * date line chosen by state, and the avatar. statusText turns a state code into its label, and
 * MyTeacherAdapter calls it too, so both lists label states the same way. The adapter keeps the
 * caller's list reference, so changes to that list appear once the owner calls
 * notifyDataSetChanged.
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
import lu.jalvinor.phone.bean.MyStudentsBean;

/**
 * A tutor's students and received applications: avatar, nickname, state, application text and
 * its date.
 */
public class MyStudentAdapter extends BaseAdapter {

    private Context context;
    private List<MyStudentsBean> list;

    public MyStudentAdapter(Context context, List<MyStudentsBean> list) {
        this.context = context;
        this.list = list;
    }

    /** The text of an application state (1 applied, 3 coaching, 4 finished, 5 refused). */
    public static String statusText(int status) {
        // Code 2 and any code other than 1, 3, 4 or 5 fall to the default and give an empty string
        // rather than null, so setText always receives a string.
        switch (status) {
            case 1:
                return "待处理";
            case 3:
                return "辅导中";
            case 4:
                return "辅导完成";
            case 5:
                return "已拒绝";
            default:
                return "";
        }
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
        // A recycled row can be reused as it is, because every text and the image below are set
        // again for each position.
        View view = convertView == null ? View.inflate(context, R.layout.item_my_person, null) : convertView;
        MyStudentsBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.person_name_text)).setText(bean.getNick_name());
        ((TextView) view.findViewById(R.id.person_status_text)).setText(statusText(bean.getStatus()));
        ((TextView) view.findViewById(R.id.person_info_text)).setText(bean.getContent());
        // The date line depends on the state. State 4 gives "start ~ end", state 3 gives the start
        // time after 开始于, and every other state, including 1 and 5, gives the apply time after
        // 申请于. For example, state 3 with start time S shows "开始于 S".
        String time = bean.getStatus() == 4 ? bean.getStart_time() + " ~ " + bean.getEnd_time()
                : bean.getStatus() == 3 ? "开始于 " + bean.getStart_time() : "申请于 " + bean.getApply_time();
        ((TextView) view.findViewById(R.id.person_time_text)).setText(time);
        // The full image address is the request host with the bean's avatar path appended.
        // ImageLoader loads it into the row's image view asynchronously.
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + bean.getAvatar_url(),
                (ImageView) view.findViewById(R.id.person_img));
        return view;
    }
}
