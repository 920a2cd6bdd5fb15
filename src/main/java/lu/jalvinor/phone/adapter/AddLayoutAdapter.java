/*
 * Feeds a list with one row per element of an Integer list; the row text comes from the position
 * alone, never the element's value.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;

/**
 * Index1Fragment 的列表：每个元素一行，“添加”按钮每次加一行。
 */
public class AddLayoutAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> list;

    public AddLayoutAdapter(Context context, List<Integer> list) {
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
            convertView = View.inflate(context, R.layout.item_add_layout, null);
        }
        ((TextView) convertView).setText("第" + (position + 1) + "行");
        return convertView;
    }
}
