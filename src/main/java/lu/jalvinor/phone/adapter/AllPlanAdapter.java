/*
 * Shows each PlanListBean as a row with its name, its course and lesson counts, a progress label
 * for joined plans, and a background image loaded from the server. getView ignores convertView and
 * inflates a new row on every call. The image callback writes straight into that row's layout.
 */
package lu.jalvinor.phone.adapter;

import lu.jalvinor.lib.network.YLRequest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.PlanListBean;

/**
 * 全部计划适配器
 */
public class AllPlanAdapter extends BaseAdapter {

    Context context;
    List<PlanListBean> list;
    ImageLoader imageLoader;

    public AllPlanAdapter(Context context, List<PlanListBean> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View item = View.inflate(context, R.layout.item_learn_plan, null);
        final ViewHolder holder = new ViewHolder();
        holder.relativeLayout = (RelativeLayout) item.findViewById(R.id.learn_plan_layout);
        holder.progress = (TextView) item.findViewById(R.id.learn_plan_progress);
        holder.name = (TextView) item.findViewById(R.id.learn_plan_name);
        holder.numTime = (TextView) item.findViewById(R.id.plan_num_time);
        PlanListBean bean = list.get(position);

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The image URL is the server address plus the plan's relative path. The loaded bitmap becomes
        // the background of this row's layout.
        imageLoader.loadImage(YLRequest.getHost() + bean.getImg_url(), options, new SimpleImageLoadingListener() {

            // TargetApi(16) only silences the lint check for setBackground, which exists from API
            // 16 onward; it adds no runtime guard.
            @TargetApi(16)
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                holder.relativeLayout.setBackground(new BitmapDrawable(loadedImage));

            }
        });

        // Progress shows only for a joined plan (isJoin 1) with a known percentage (not -1), so
        // present 40 gives "已学40%". Otherwise the label keeps the visibility set in the layout.
        if (bean.getIsJoin() == 1 && bean.getPresent() != -1) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setText("已学" + bean.getPresent() + "%");
        }
        holder.name.setText(bean.getName());
        // Course count and total lessons are joined by the literal text, so 5 courses and 30
        // lessons give "5门课/30".
        holder.numTime.setText(bean.getCourse_count() + "门课/" + bean.getTotal_lesson());

        return item;
    }

    public class ViewHolder {
        RelativeLayout relativeLayout;
        TextView progress;
        TextView name;
        TextView numTime;
    }

}
