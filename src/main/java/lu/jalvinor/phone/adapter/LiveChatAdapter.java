/*
 * Shows chat lines, each with an avatar, a nickname and a text chosen by the entry's type. When
 * the adapter is made for replayed history rather than a live session, the name and message switch
 * to fixed text colours.
 */
package lu.jalvinor.phone.adapter;

import lu.jalvinor.lib.network.YLRequest;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.LiveChatBean;

public class LiveChatAdapter extends BaseAdapter {
    private List<LiveChatBean> list;
    private Context context;

    private ImageLoader imageLoader;
    
    /**
     * Fixed at construction. When false, getView applies the replay colours.
     */
    private boolean isLive = false;//是否直播中，否则放回的聊天记录

    public LiveChatAdapter(Context context, List<LiveChatBean> list, boolean isLive) {
        super();
        this.context = context;
        this.list = list;
        this.isLive = isLive;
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
        return list.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's own colours.
        View view = View.inflate(context, R.layout.item_live_chat, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.live_chat_img = (ImageView) view.findViewById(R.id.live_chat_img);
        viewHolder.live_chat_name = (TextView) view.findViewById(R.id.live_chat_name);
        viewHolder.live_chat_content = (TextView) view.findViewById(R.id.live_chat_content);
        if (!isLive) {
            viewHolder.live_chat_name.setTextColor(Color.parseColor("#999999"));
            viewHolder.live_chat_content.setTextColor(Color.parseColor("#333333"));
        }
        LiveChatBean bean = list.get(position);
        imageLoader = ImageLoader.getInstance();
        // The URL is the server host joined with the entry's relative avatar path. The library
        // loads it asynchronously into the view.
        imageLoader.displayImage(YLRequest.getHost() + bean.getAvatar(), viewHolder.live_chat_img);
        viewHolder.live_chat_name.setText(bean.getNick());
        // "join" and "prise" show fixed texts and only "chat" shows the message. Any other type
        // leaves the content view as inflated. A null type throws NullPointerException in the
        // string switch.
        switch (bean.getType()) {
            case "join":
                viewHolder.live_chat_content.setText("进入直播啦！");
                break;
            case "prise":
                viewHolder.live_chat_content.setText("赞！");
                break;
            case "chat":
                viewHolder.live_chat_content.setText(bean.getMsg());
                break;
        }
        return view;
    }


    public class ViewHolder {
        ImageView live_chat_img;
        TextView live_chat_name;
        TextView live_chat_content;
    }
}
