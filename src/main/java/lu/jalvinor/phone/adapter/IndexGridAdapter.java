/*
 * Renders a grid of careers from maps holding "name" and "imgUrl". The name becomes the text, and
 * the picture loads from the server host plus imgUrl. An empty imgUrl shows the bundled
 * all-careers icon instead.
 */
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
 * The career grid of the find-teacher tab: a picture ("imgUrl", a server path) and a name per
 * career; the "全部职业" cell has no picture.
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
        // Reuses the cell when one is given; both the name and the image are rewritten below.
        View view = convertView == null ? View.inflate(context, R.layout.item_index_grid, null) : convertView;
        ImageView image = (ImageView) view.findViewById(R.id.career_img);
        TextView name = (TextView) view.findViewById(R.id.career_name);
        Map<String, Object> map = list.get(position);
        name.setText(map.get("name").toString());
        // Because of toString(), imgUrl must be present: a null entry throws NullPointerException,
        // while an empty string takes the icon branch.
        String url = map.get("imgUrl").toString();
        if (TextUtils.isEmpty(url)) {
            // The local icon also replaces whatever picture a reused cell was showing.
            image.setImageResource(R.drawable.icon_all_career);
        } else {
            ImageLoader.getInstance().displayImage(YLRequest.getHost() + url, image);
        }
        return view;
    }
}
