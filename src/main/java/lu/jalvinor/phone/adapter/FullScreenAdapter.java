/*
 * Lists a course's videos for the landscape player menu, colouring the row at the playing index
 * red and the others white. setPlaying moves that index and redraws the list.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.fragment.ClassMenuFragment;

/**
 * 横屏播放时的视频菜单：每行一个视频名，正在播放的一行标红。
 */
public class FullScreenAdapter extends BaseAdapter {

    private Context context;
    private List<ClassMenuFragment.HVideoBean> list;
    /**
     * Stays -1 until setPlaying is called, so at first no row is highlighted.
     */
    private int playing = -1;

    public FullScreenAdapter(Context context, List<ClassMenuFragment.HVideoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setPlaying(int position) {
        playing = position;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_full_screen_menu, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.video_name_tv);
        name.setText(list.get(position).getName());
        // The colour is set on every bind, so a recycled row that was red turns white again.
        name.setTextColor(position == playing ? Color.parseColor("#ce3a46") : Color.WHITE);
        return convertView;
    }
}
