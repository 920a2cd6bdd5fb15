/*
 * Feeds a pull-to-refresh list in which row 0 is a strip of learning plans and every later row is
 * a course card. Each list element is a map: row 0 keeps the plan list under "one", and course
 * rows keep a CourseBean under "two". Row 0 holds a horizontal RecyclerView of plans and a button
 * that opens all plans. Row 1 also shows the category bar, whose buttons drive the category menu
 * and the screen-order menu passed in by the caller. Every getView call inflates a new row. The
 * category label on row 1 comes from catName, which is set through setCatName.
 */
package lu.jalvinor.phone.adapter;

import lu.jalvinor.lib.network.YLRequest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.AllPlanActivity;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LearnPlanActivity;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.view.CourseCategoriesMenu;
import lu.jalvinor.phone.view.ScreenOrderMenu;

public class AllCourseAdapter extends BaseAdapter {

	Context context;
	List<Map<String, Object>> list;
	PullToRefreshListView listview;
	ImageLoader imageLoader;
	private CourseCategoriesMenu menu;
	/**
	 * Empty or null shows the fixed default label on row 1's category button; the value is read
	 * only when row 1 is built.
	 */
	private String catName = "";
	private ScreenOrderMenu soMenu;
	private ImageButton screen_order_img;
	private Button screen_order_btn;

	public AllCourseAdapter(Context context, List<Map<String, Object>> list,
			PullToRefreshListView listview, CourseCategoriesMenu menu,
			ScreenOrderMenu soMenu, ImageButton screen_order_img,
			Button screen_order_btn) {
		this.context = context;
		this.list = list;
		this.listview = listview;
		this.menu = menu;
		this.soMenu = soMenu;
		this.screen_order_img = screen_order_img;
		this.screen_order_btn = screen_order_btn;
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
		// Uses the map's hashCode, which by the Map contract sums its entries' hashes, so ids
		// follow the contents and two rows with equal maps get the same id.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each call inflates a fresh row and a fresh holder; the holder
		// only lets the listeners below reach this row's views.
		final ViewHolder holder = new ViewHolder();
		View child = null;
		imageLoader = ImageLoader.getInstance();
		// Load options cache in memory and on disk and decode as RGB_565, which takes 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		if (position == 0) {

			child = View.inflate(context, R.layout.item_all_course_zero, null);
			// The plan strip is not a course: its row takes its own taps, not the list's item tap.
			child.setClickable(true);

			holder.learn_plan_layout = (RecyclerView) child
					.findViewById(R.id.recycler_view);
			holder.learn_plan_layout.setHasFixedSize(true);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.learn_plan_layout.setLayoutManager(layoutManager);

			HorizontalRecyclerAdapter adapter = new HorizontalRecyclerAdapter(
					context, list.get(position).get("one"));
			holder.learn_plan_layout.setAdapter(adapter);
			holder.learn_plan_layout.addOnItemTouchListener(
					new RecyclerItemClickListener(context,
							new RecyclerItemClickListener.OnItemClickListener() {

								@Override
								public void onItemClick(View view, int position) {
									// Here position is the tapped index inside the plan strip, not
									// the list row. The plan list is reread from row 0 at tap
									// time, and its "id" must be a non-null Integer or the
									// unboxing throws.
									List<Map<String, Object>> lists = (List<Map<String, Object>>) list
											.get(0).get("one");
									int pid = (Integer) lists.get(position)
											.get("id");
									Intent intent = new Intent(context,
											LearnPlanActivity.class);
									intent.putExtra("pid", pid);
									context.startActivity(intent);
								}
							}));

			ViewGroup.LayoutParams params = holder.learn_plan_layout
					.getLayoutParams();

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Strip height is 30% of the screen width, multiplied before dividing: a 1080 px wide
			// screen gives 1080 * 3 / 10 = 324 px.
			params.height = width * 3 / 10;
			holder.learn_plan_layout.setLayoutParams(params);
			child.findViewById(R.id.all_plan_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AllPlanActivity.class);
							context.startActivity(intent);
						}
					});
		} else {
			child = View.inflate(context, R.layout.item_all_class, null);

			// Only row 1 makes the category bar visible and gets the listeners below, so these
			// controls appear once, inside the first course row.
			if (position == 1) {

				holder.linearLayout = (LinearLayout) child.findViewById(R.id.category_bar);
				holder.linearLayout.setVisibility(View.VISIBLE);
				// TextUtils.isEmpty is true for null as well as "", so either falls back to the
				// default label.
				if (TextUtils.isEmpty(catName)) {
					((Button) holder.linearLayout
							.findViewById(R.id.all_category_btn))
							.setText("全部分类");
				} else {
					((Button) holder.linearLayout
							.findViewById(R.id.all_category_btn))
							.setText(catName);
				}

				holder.linearLayout.findViewById(R.id.all_category_btn)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Both bar buttons first move the inner ListView to index 2, then
								// open their menu.
								listview.getRefreshableView().setSelection(2);
								menu.show();
							}
						});

				holder.linearLayout.findViewById(R.id.screen_order_btn)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								listview.getRefreshableView().setSelection(2);
								// The toggle gets the image and button handed to the constructor,
								// not this row's own screen_order_btn.
								soMenu.toggle(screen_order_img, screen_order_btn);
							}
						});

				child.findViewById(R.id.msg_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
                                        ClassDetailsActivity.class);
								// The CourseBean travels in the intent under "course". Its name
								// goes to the analytics event before the details screen starts, so
								// a null name throws before startActivity.
								intent.putExtra("course",
										(CourseBean) list.get(position)
												.get("two"));

								Map<String,String> map = new HashMap<String,String>();
								map.put("course_name",  ((CourseBean) list.get(position)
										   .get("two")).getCrs_name().toString());
								MobclickAgent.onEvent(context, "course_click_name_test", map);

								context.startActivity(intent);
							}

						});

			}

			holder.imageView = (ImageView) child.findViewById(R.id.image);
			holder.titleTV = (TextView) child.findViewById(R.id.title_tv);
			holder.numTV = (TextView) child.findViewById(R.id.number_tv);
			holder.timeTV = (TextView) child.findViewById(R.id.time_tv);
			holder.isJoinTV = (TextView) child.findViewById(R.id.tag1);

			// If the "two" cast fails, bean stays this empty instance for the second block. If the
			// map holds null, bean becomes null, both blocks end in a caught exception, and the
			// row's text stays unset.
			CourseBean bean = new CourseBean();
			try {
				bean = (CourseBean) list.get(position).get("two");
				// Only the exact string "1" shows the tag; any other value clears it, and so does
				// a null getIsJoin, which is caught below.
				if (bean.getIsJoin().equals("1")) {
					holder.isJoinTV.setText("已收藏");
				} else {
					holder.isJoinTV.setText("");
				}
			} catch (Exception e) {
				holder.isJoinTV.setText("");
			}

			try {
				// Any exception here silently skips the remaining text fields and the image load.
				holder.titleTV.setText(bean.getCrs_name());
				holder.timeTV.setText(bean.getTime());
				holder.numTV.setText(bean.getSeenums());

				// The cover URL is the server address plus the bean's relative path. Views are never
				// recycled, so a late callback can only reach this row's own ImageView.
				imageLoader.loadImage(
						YLRequest.getHost()
								+ bean.getCover_img_url(),
						options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								holder.imageView.setImageBitmap(loadedImage);
							}
						});

			} catch (Exception e) {
			}
		}

		return child;
	}

	public class ViewHolder {
		TextView allCategoryBtn;// 全部分类
		TextView SorderBtn;// 筛选排序
		RecyclerView learn_plan_layout;// 学习计划
		LinearLayout linearLayout;

		ImageView imageView;
		TextView titleTV;
		TextView numTV;
		TextView timeTV;

		Button allPlanBtn;
		TextView isJoinTV;

	}

	public void setCatName(String catName)
	{
		this.catName = catName;
	}

}
