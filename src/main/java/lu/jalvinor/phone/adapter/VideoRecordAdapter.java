package lu.jalvinor.phone.adapter;

import lu.jalvinor.lib.network.YLRequest;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.LiveVideoBean;

/**
 * Adapter for live and replay videos. Rows with an empty vu are live and the rest are replays, and
 * the row markup depends on the rows above it.
 */
public class VideoRecordAdapter extends BaseAdapter {
    Context context;
    List<LiveVideoBean> list;
    /**
     * Worked out afresh in each getView from the rows above: no replay row above, and a live row
     * above.
     */
    boolean isFirst = true;
    boolean isHaveLive = false;
    private ImageLoader imageLoader;

    public VideoRecordAdapter(Context context, List<LiveVideoBean> list) {
        super();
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
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder is final because the cover-image callback below writes into it after getView has
        // returned.
        final ViewHolder holder = new ViewHolder();
        View view = View.inflate(context, R.layout.item_live_video, null);
        holder.live_tag_layout = (RelativeLayout) view.findViewById(R.id.live_tag_layout);
        holder.record_time_text = (TextView) view.findViewById(R.id.record_time_text);
        holder.live_com_text = (TextView) view.findViewById(R.id.live_com_text);//评论
        holder.live_good_text = (TextView) view.findViewById(R.id.live_good_text);//点赞数
        holder.live_person_text = (TextView) view.findViewById(R.id.live_person_text);//观看人数
        holder.live_pname_text = (TextView) view.findViewById(R.id.live_pname_text);//教师名字
        holder.live_name_text = (TextView) view.findViewById(R.id.live_name_text);//课程名称
        holder.record_tag = (TextView) view.findViewById(R.id.record_tag);
        holder.live_head_img = (ImageView) view.findViewById(R.id.live_head_img);//用户头像
        holder.bg_live_video = (ImageView) view.findViewById(R.id.bg_live_video);//视屏背景图片
        holder.view_line = view.findViewById(R.id.view_line);
        // The divider starts hidden. It is shown only on the first replay row, and only when a
        // live row comes before it.
        holder.view_line.setVisibility(View.GONE);
        LiveVideoBean bean = list.get(position);
        isFirst = true;
        isHaveLive = false;
        for (int i = 0; i < position; i++) {
            if (TextUtils.isEmpty(list.get(i).getVu())) {
                isHaveLive = true;
            } else {
                isFirst = false;
            }
        }
        // A null or empty vu marks a live row.
        if (TextUtils.isEmpty(bean.getVu())) {//无回放
            isHaveLive = true;
            holder.record_tag.setVisibility(View.GONE);
        } else {//有回放
            holder.live_tag_layout.setVisibility(View.GONE);
            holder.record_time_text.setVisibility(View.VISIBLE);
            holder.record_time_text.setText(bean.getStart_time());
            // Only the first replay row gets the tag, however often it is bound.
            if (isFirst) {//回放第一个
                isFirst = false;
                holder.record_tag.setVisibility(View.VISIBLE);
                if (isHaveLive) {
                    holder.view_line.setVisibility(View.VISIBLE);
                } else {
                    holder.view_line.setVisibility(View.GONE);

                }
            }
        }
        // Counts are joined with an empty string so setText gets text; a bare int would be taken
        // as a resource id.
        holder.live_person_text.setText(bean.getNum() + "");
        holder.live_good_text.setText(bean.getPraise() + "");
        holder.live_com_text.setText(bean.getChat() + "");
        holder.live_pname_text.setText(bean.getName());
        holder.live_name_text.setText(bean.getActivity_name());

        imageLoader = ImageLoader.getInstance();
        // Paths from the bean are appended to the server address. A null path becomes the text
        // "null" in the URL.
        imageLoader.displayImage(YLRequest.getHost() + bean.getAvatar_url() , holder.live_head_img);

        // RGB_565 uses two bytes per pixel instead of four and drops alpha, which cuts memory for
        // cover images.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // loadImage does not bind to a view, so the cover appears only when loading completes. On
        // failure the layout's default image stays.
        imageLoader.loadImage(YLRequest.getHost() + bean.getCover_img(), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                holder.bg_live_video.setImageBitmap(loadedImage);
            }
        });

        return view;
    }

    public class ViewHolder {
        ImageView live_head_img, bg_live_video;// 头像，背景
        TextView live_person_text, live_good_text, live_com_text; //人数，点赞，评论
        TextView live_pname_text, live_name_text;// 教师名称，课程名称
        TextView record_tag;// 回放，直播中
        View view_line;
        RelativeLayout live_tag_layout;//布局
        TextView record_time_text;//时间
    }
}
