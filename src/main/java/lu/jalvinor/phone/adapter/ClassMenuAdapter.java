/*
 * Binds a sticky-header list of a course's videos grouped by section; each header shows the
 * section name and hides its checkbox. Each video row shows its title, a downloaded marker read
 * from VideoDao, and its duration as m:ss. The row's colour and icon show its state: playing,
 * looked at, or not yet looked at. setPlaying moves the playing mark and refreshes the old and new
 * rows.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.recycler.BaseGroupAdapter;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.fragment.ClassMenuFragment;

/**
 * class menu adapter
 */
public class ClassMenuAdapter extends BaseGroupAdapter<ClassMenuFragment.HVideoBean, Integer, SectionBean, RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private VideoDao dao;

    /**
     * These are indexes into textColor. The RED slot marks the playing row, whatever colour
     * resource it holds.
     */
    private static final int GRAY = 0;
    private static final int RED = 1;
    private static final int BLACK = 2;

    /**
     * Colours are resolved from resources once, in the constructor, and indexed by the constants
     * above.
     */
    private int[] textColor;
    /**
     * Adapter position of the playing video; -1 means none.
     */
    private int playing = -1;

    public ClassMenuAdapter(Context context) {
        dao = VideoDao.getInstance(context);
        textColor = new int[3];
        textColor[GRAY] = context.getResources().getColor(R.color.black_overlay);
        textColor[RED] = context.getResources().getColor(R.color.y_main_red);
        textColor[BLACK] = context.getResources().getColor(R.color.y_text_black);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_course_menu_sec, viewGroup, false);
        return new ViewHolderChild(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolderChild child = (ViewHolderChild) viewHolder;
        ClassMenuFragment.HVideoBean bean = getItem(position);
        child.titleTV.setText(bean.getName());
        // Queries VideoDao on every bind with the video's section id and order.
        if (dao.isDownLoad(bean.getSecId(), bean.getSecOrder())) {
            child.isDownload.setVisibility(View.VISIBLE);
        } else {
            child.isDownload.setVisibility(View.INVISIBLE);
        }


        // The playing check comes first, so the playing row stays red even when it has been looked
        // at. After that, getLooked() >= 0 greys the row and a negative value leaves it black.
        if (position == playing) {
            child.titleTV.setTextColor(textColor[RED]);
            child.imageView.setImageResource(R.drawable.icon_menu_player);

        }else
        if (bean.getLooked() >= 0) {
            child.titleTV.setTextColor(textColor[GRAY]);
            child.imageView.setImageResource(R.drawable.icon_menu_player_ed);
        } else {
            child.titleTV.setTextColor(textColor[BLACK]);
            child.imageView.setImageResource(R.drawable.icon_menu_player_w);
        }

        long sec = bean.getDuration();
        // Splits into whole minutes and leftover seconds, padded to two digits: 125 gives 2:05 and
        // 610 gives 10:10. Minutes never roll into hours, so 3725 gives 62:05.
        long min = sec / 60;
        long sec_result = sec % 60;
        String result_time;
        if (sec_result <= 9) {
            result_time = min + ":0" + sec_result;
        } else {
            result_time = min + ":" + sec_result;
        }

        // A duration of -1 means unknown, and the string built above is discarded in that case.
        if (sec == -1) {
            child.timeTV.setText("未知时长");
        } else {
            child.timeTV.setText(result_time);
        }

    }

    @Override
    public long getHeaderId(int position) {
        return getItem(position).getSectionID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_menu_chp, parent, false);
        return new ViewHolderHead(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHead head = (ViewHolderHead) holder;
        head.titleTV.setText(getHeader(Integer.valueOf(getItem(position).getSectionID())).getChpName());
        // Headers in this list never show the checkbox.
        head.checkBox.setVisibility(View.GONE);
    }

    /**
     * 设置正播放的视频
     *
     * @param position 视频在数组里的位置
     */
    public void setPlaying(int position) {
        // Setting looked to 0 makes the row turn grey once another video becomes the playing one.
        // Both the old and the new positions are redrawn, and position must be a valid index for
        // getItem.
        int old = this.playing;
        this.playing = position;
        getItem(position).setLooked(0L);
        notifyItemChanged(old);
        notifyItemChanged(position);
    }


    class ViewHolderChild extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView isDownload;
        TextView timeTV;
        ImageView imageView;

        public ViewHolderChild(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.course_menu_sec_tv);
            isDownload = (TextView) itemView.findViewById(R.id.is_download_finish);
            timeTV = (TextView) itemView.findViewById(R.id.duration_tv);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    class ViewHolderHead extends RecyclerView.ViewHolder {
        TextView titleTV;
        CheckBox checkBox;

        public ViewHolderHead(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.course_menu_chp_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.chp_checkbox);
        }
    }

}
