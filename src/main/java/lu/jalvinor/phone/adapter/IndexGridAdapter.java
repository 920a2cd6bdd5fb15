package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * 找导师首页的职业格子：每格是职业图片和名称。
 * 每项是 {"id": Integer, "name": 职业名, "imgUrl": 图片路径}，"全部职业" 的 imgUrl 为空，只显示名称。
 */
public class IndexGridAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;

    public IndexGridAdapter(Context context, List<Map<String, Object>> list) {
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
            convertView = View.inflate(context, R.layout.item_index_grid, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.grid_img);
        TextView name = (TextView) convertView.findViewById(R.id.grid_name);
        Map<String, Object> map = list.get(position);
        name.setText(String.valueOf(map.get("name")));
        String imgUrl = (String) map.get("imgUrl");
        if (TextUtils.isEmpty(imgUrl)) {
            image.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage(YLRequest.getHost() + imgUrl, image);
        }
        return convertView;
    }
}
