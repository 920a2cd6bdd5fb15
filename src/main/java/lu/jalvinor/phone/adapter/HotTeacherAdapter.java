/*
 * Builds a list whose first row is a grid of career categories from kind_list and whose other rows
 * are teacher cards built from list. Tapping a category opens TeacherListActivity with that
 * category's id and name as extras. Once isLast(true) has been called, the final card also gets a
 * button that opens the same activity. The category adapter is created while row 0 is bound, and
 * later rows refresh it. setListViewHeightBasedOnChildren is a static helper that sizes a
 * four-column GridView to the total height of its rows.
 */
package lu.jalvinor.phone.adapter;

import lu.jalvinor.lib.network.YLRequest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherListActivity;
import lu.jalvinor.phone.bean.HotTeacherBean;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.MyGridView;

public class HotTeacherAdapter extends BaseAdapter {

    /**
     * Teacher entries. getCount uses the full size, but the element at index 0 is never shown
     * because its row is taken by the category grid.
     */
    private List<HotTeacherBean> list;
    private Context context;
    private MyGridView gridView;
    private IndexGridAdapter gridAdapter;

    private ImageLoader imageLoader;

    /**
     * Category entries, each read by its "id" and "name" keys. The constructor replaces this empty
     * list with the caller's list.
     */
    private List<Map<String, Object>> kind_list = new ArrayList<Map<String, Object>>();

    /**
     * When true, the card at the last position gets an extra button that opens the teacher list.
     * It is set through isLast(boolean).
     */
    private boolean isLast = false;

    public HotTeacherAdapter(Context context, List<HotTeacherBean> list, List<Map<String, Object>> kind_list) {
        super();
        this.context = context;
        this.list = list;
        this.kind_list = kind_list;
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
        View view;
        final ViewHolder viewHolder = new ViewHolder();
        HotTeacherBean bean = new HotTeacherBean();
        bean = list.get(position);
        if (position == 0) {

            view = View.inflate(context, R.layout.item_gridview, null);
            gridView = (MyGridView) view.findViewById(R.id.index_grids);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, TeacherListActivity.class);
                    intent.putExtra("careerId", Integer.parseInt(kind_list.get(position).get("id").toString()));
                    intent.putExtra("title", kind_list.get(position).get("name").toString());
                    context.startActivity(intent);
                }
            });
            // A new grid adapter is built each time row 0 is bound and stored in the field,
            // replacing the earlier one.
            gridAdapter = new IndexGridAdapter(context, kind_list);
            gridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        } else {
            view = View.inflate(context, R.layout.item_hot_teacher, null);
            LinearLayout find_tea_layout = (LinearLayout) view.findViewById(R.id.item_findteacher_layout);

            viewHolder.teacher_lable = (TextView) view.findViewById(R.id.hot_teacher_lable_text);
            viewHolder.person_sum = (TextView) view.findViewById(R.id.person_sum);
            viewHolder.person_introduce = (TextView) view.findViewById(R.id.person_introduce);
            viewHolder.teach_career = (TextView) view.findViewById(R.id.teach_career);
            viewHolder.hot_bg_img = (ImageView) view.findViewById(R.id.hot_bg_img);
            viewHolder.teacher_way_layout = (FlowLayout) view.findViewById(R.id.teacher_way_layout);

            viewHolder.teacher_lable.setText(bean.getLabel());
            viewHolder.person_sum.setText(bean.getName() + " " + bean.getCompany() + " " + bean.getTitle());
            viewHolder.person_introduce.setText(bean.getRecommend_words());
            viewHolder.teach_career.setText("辅导方向：" + bean.getTch_way());

            List<String> career_list = bean.getCareer_list();

            imageLoader = ImageLoader.getInstance();
            // Bitmaps are cached in memory and on disk and decoded as RGB_565, which takes two
            // bytes per pixel instead of four.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            // The URL is the server host joined with the bean's relative picture path. Loading is
            // asynchronous, and the listener puts the bitmap on this row's ImageView when it
            // arrives.
            imageLoader.loadImage(YLRequest.getHost() + bean.getRecommend_pic(), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            viewHolder.hot_bg_img.setImageBitmap(loadedImage);
                        }
                    });
            addTags(career_list, viewHolder.teacher_way_layout);

            // gridAdapter is only assigned while row 0 is bound, so this line needs row 0 to have
            // been built before any teacher card.
            gridAdapter.notifyDataSetChanged();

            // With five entries and the flag set, only position 4 gets the bottom view. Its button
            // passes careerId 0 and a fixed title to the same activity the grid opens.
            if (isLast && position == (list.size() - 1)) {
                View bottomView = View.inflate(context, R.layout.view_findteacher_bottom, null);
                find_tea_layout.addView(bottomView);
                TextView find_btn = (TextView) bottomView.findViewById(R.id.findteacher_bottom_btn);
                find_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TeacherListActivity.class);
                        intent.putExtra("careerId", 0);
                        intent.putExtra("title", "全部职业");
                        context.startActivity(intent);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Adds up the height of one measured item per row of four columns and sets that as the view's
     * height, with 10-pixel margins on every side. For 9 items, i takes 0, 4 and 8, so three rows
     * are measured. It returns early when no adapter is set. The layout params must be
     * MarginLayoutParams or the cast throws ClassCastException.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // measure the first item of each row of col columns
        int totalHeight = 0;
        int col = 4;
        for (int i = 0; i < listAdapter.getCount(); i = i + col) {
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED, so each item reports the size it wants
            // with no limit from the parent.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
        mp.setMargins(10, 10, 10, 10);
        params = mp;
        listView.setLayoutParams(params);
    }

    private class ViewHolder {
        TextView teacher_lable;// 标签内容
        TextView person_sum; // 名字 公司 职位
        TextView person_introduce;// 人物描述
        TextView teach_career;// 可辅导职业
        ImageView hot_bg_img;// 推荐背景图
        FlowLayout teacher_way_layout;
    }

    /**
     * Inflates one tag TextView per string and adds it to the flow layout, with 20 horizontal and
     * 10 vertical spacing. An empty list adds nothing; a null list throws NullPointerException.
     */
    private void addTags(List<String> tags, FlowLayout flowLayout) {
        for (int i = 0; i < tags.size(); i++) {
            TextView childtv = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
            childtv.setText(tags.get(i).toString());
            flowLayout.setHorizontalSpacing(20);
            flowLayout.setVerticalSpacing(10);
            flowLayout.addView(childtv);
        }
    }

    /**
     * Only rows bound after this call see the new flag. Rows already on screen change only when
     * the list rebinds them.
     */
    public void isLast(boolean flag) {
        isLast = flag;
    }

}
