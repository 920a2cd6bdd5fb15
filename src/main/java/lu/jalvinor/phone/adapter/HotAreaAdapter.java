/*
 * Feeds a grid of regions with one ChooseTextView cell per map. The cell takes the map's Integer
 * id as its view id and the map's name as its text. The public choosePosition marks one cell as
 * chosen; getView reads it while drawing, so a change only shows after the adapter is refreshed.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.ChooseTextView;

/**
 * The city picker's grid: one ChooseTextView per region, carrying the region's id ("id") as its
 * id and its name ("name") as text. The cell at choosePosition is shown chosen.
 */
public class HotAreaAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    /**
     * -1 means no cell is chosen.
     */
    public int choosePosition = -1;

    public HotAreaAdapter(Context context, List<Map<String, Object>> list) {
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
        View view = convertView == null ? View.inflate(context, R.layout.item_hot_area, null) : convertView;
        ChooseTextView area_text = (ChooseTextView) view.findViewById(R.id.area_text);
        Map<String, Object> map = list.get(position);
        // The id must be an Integer; a null value throws NullPointerException when unboxed.
        area_text.setId((Integer) map.get("id"));
        area_text.setText(map.get("name").toString());
        // Both the chosen and the unchosen style are applied each time, so a reused cell loses an
        // earlier highlight.
        boolean chosen = position == choosePosition;
        area_text.setIsClick(chosen ? 1 : 0);
        area_text.setTextColor(Color.parseColor(chosen ? "#FFFFFF" : "#333333"));
        area_text.setBackgroundResource(chosen ? R.drawable.icon_solid_red : R.drawable.icon_red_frame_btn);
        return view;
    }
}
