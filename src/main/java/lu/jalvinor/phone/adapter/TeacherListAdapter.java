/*
 * Builds each tutor row from a map of raw values. The name, company and title, recommendation and
 * careers go into text views, and the avatar is loaded from the host plus "img_url". Each teaching
 * way becomes a tag in a FlowLayout. A new row is inflated on every call, so tags never carry over
 * from a recycled row.
 */
package lu.jalvinor.phone.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.FlowLayout;

/**
 * Rows of the tutor list: avatar ("img_url"), name ("teachr_name"), company and title,
 * recommendation, careers ("carrer") and teaching ways ("tch_way") as tags.
 */
public class TeacherListAdapter extends BaseAdapter {

    private Activity context;
    private List<Map<String, Object>> list;

    public TeacherListAdapter(Activity context, List<Map<String, Object>> list) {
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because way tags are appended to the FlowLayout, and a reused row
        // would still hold the earlier tags.
        View view = View.inflate(context, R.layout.item_teacher_list, null);
        Map<String, Object> map = list.get(position);
        ((TextView) view.findViewById(R.id.teacher_name_text)).setText(map.get("teachr_name").toString());
        ((TextView) view.findViewById(R.id.teacher_company_text)).setText(map.get("company") + " " + map.get("title"));
        ((TextView) view.findViewById(R.id.teacher_words_text)).setText(map.get("recommend_words").toString());
        // The careers are joined with single spaces after the 辅导方向： prefix. For example, ["A",
        // "B"] shows "辅导方向：A B". An empty list shows only the prefix, and a missing "carrer" entry
        // makes TextUtils.join throw.
        List<String> careers = (List<String>) map.get("carrer");
        ((TextView) view.findViewById(R.id.teacher_career_text)).setText("辅导方向：" + TextUtils.join(" ", careers));
        // The image address is the host followed directly by the "img_url" value.
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + map.get("img_url"),
                (ImageView) view.findViewById(R.id.teacher_img));
        FlowLayout ways = (FlowLayout) view.findViewById(R.id.teacher_way_layout);
        ways.setHorizontalSpacing(20);
        ways.setVerticalSpacing(10);
        // Adds one tag per way, in list order. An empty list leaves the layout empty, and a
        // missing "tch_way" entry throws in the for-each loop.
        for (String way : (List<String>) map.get("tch_way")) {
            TextView tag = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
            tag.setText(way);
            ways.addView(tag);
        }
        return view;
    }
}
