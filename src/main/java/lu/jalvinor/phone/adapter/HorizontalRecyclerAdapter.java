/*
 * Backs a horizontal RecyclerView of plans. Each item map gives a name and an image path, and the
 * image is loaded from the server host plus that path. The ViewHolder looks up its two views once
 * per created row.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;

/**
 * 横向滑动的学习方案条：每项是方案图片和名称。
 */
public class HorizontalRecyclerAdapter extends RecyclerView.Adapter<HorizontalRecyclerAdapter.ViewHolder> {

    private Context context;
    /**
     * 每项是 {"id": Integer, "img": 图片路径, "name": 方案名}；用的是调用方的列表本身，
     * 调用方改动它之后 notifyDataSetChanged 即可
     */
    private List<Map<String, Object>> list;

    /**
     * @param list List&lt;Map&lt;String, Object&gt;&gt;，有的调用方只能以 Object 传入
     */
    @SuppressWarnings("unchecked")
    public HorizontalRecyclerAdapter(Context context, Object list) {
        this.context = context;
        // A non-List argument fails here with ClassCastException; wrong map contents only fail
        // later, in onBindViewHolder.
        this.list = (List<Map<String, Object>>) list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_plan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> map = list.get(position);
        // name must be a String; any other type throws ClassCastException.
        holder.name.setText((String) map.get("name"));
        // img is joined as its string form, so a null img appends the text null to the host.
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + map.get("img"), holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list, which the Object constructor lets through, shows an empty strip instead of
        // throwing.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.plan_img);
            name = (TextView) itemView.findViewById(R.id.plan_name);
        }
    }
}
