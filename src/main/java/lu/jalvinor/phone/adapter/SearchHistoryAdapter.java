/*
 * Shows each SearchHistoryBean's course name as one text row, inflating item_search_history only
 * when no recycled row is given.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.lib.bean.SearchHistoryBean;
import lu.jalvinor.phone.R;

/**
 * 搜索历史列表：每行一个搜过的词（item_search）。
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<SearchHistoryBean> list;

    public SearchHistoryAdapter(Context context, List<SearchHistoryBean> list) {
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
            // Passing the parent with attachToRoot false applies the parent's layout parameters to
            // the row, while leaving it to the ListView to add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_search)).setText(list.get(position).getCourse_name());
        return convertView;
    }
}
