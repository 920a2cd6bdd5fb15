/*
 * Feeds a three-level category menu: each top-level bean's getThreeList() holds the second level,
 * and each second-level bean's getThreeList() holds the third, so every count and lookup walks
 * these nested lists by index. Each row view is inflated anew and given a click handler that
 * reports an id and a name through the OnCatClickListener passed to setOnCatClick. That listener
 * must be set before any row is tapped, because the handlers call it without a null check.
 * Top-level rows report getP_id(), while deeper rows report getC_id().
 */
package lu.jalvinor.phone.adapter;

import lu.jalvinor.lib.network.YLRequest;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.ThreeCourseCategoriesBean;

/**
 * 三级菜单adapter
 */
public class CourseCategoriesAdapter extends ThreeLevelExpandableAdapter {
	Context context;
	AdapterView.OnItemClickListener listener;
	List<ThreeCourseCategoriesBean> list;
	private ImageLoader imageLoader;

	public CourseCategoriesAdapter(Context context,
			AdapterView.OnItemClickListener listener, List<ThreeCourseCategoriesBean> list) {
		super(context, listener);
		this.context = context;
		this.listener = listener;
		this.list = list;
	}

	@Override
	public int getThreeLevelCount(int firstLevelPosition,
			int secondLevelPosition) {
		// The second-level index picks a child of the top-level group, and that child's own
		// getThreeList() size is the number of third-level rows; for example, group 0, child 1
		// holding three entries gives 3.
		return getGroup(firstLevelPosition).getThreeList()
				.get(secondLevelPosition).getThreeList().size();
	}

	@Override
	public View getSecondLevleView(int firstLevelPosition,
			int secondLevelPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_two_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.course_category_b_TV);
		final ThreeCourseCategoriesBean bean = getChild(firstLevelPosition,
				secondLevelPosition);
		textView.setText(bean.getName());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				catListener.onCatClick(bean.getC_id(), bean.getName());
			}
		});
		return view;
	}

	@Override
	public View getThreeLevleView(int firstLevelPosition,
			int secondLevelPosition, int threeLevelPosition, View convertView,
			ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_three_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.course_category_c_TV);
		final ThreeCourseCategoriesBean bean = getGrandChild(firstLevelPosition,
				secondLevelPosition, threeLevelPosition);
		textView.setText(bean.getName());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				catListener.onCatClick(bean.getC_id(), bean.getName());
			}
		});
		return view;
	}

	@Override
	public ThreeCourseCategoriesBean getGrandChild(int groupPosition, int childPosition,
			int grandChildPosition) {
		// Goes through getChild, so a third-level row is an entry of a second-level bean's
		// getThreeList(), the same list getThreeLevelCount measures.
		return getChild(groupPosition, childPosition).getThreeList()
				.get(grandChildPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getThreeList().size();
	}

	@Override
	public ThreeCourseCategoriesBean getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public ThreeCourseCategoriesBean getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getThreeList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_one_layout, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.menu_one_img);
		TextView textView = (TextView) view
				.findViewById(R.id.course_category_a_TV);
		final ThreeCourseCategoriesBean bean = getGroup(groupPosition);
		// An empty icon only hides the image view; displayImage below still runs, with the host
		// alone as the address.
		if (TextUtils.isEmpty(bean.getIcon())) {
			imgView.setVisibility(View.GONE);
		}
		// A non-empty color is spliced into a font tag and rendered by Html.fromHtml; for example,
		// color "#3399ff" and name "Art" give <font color=#3399ff>Art</font>, and any markup
		// inside the name is interpreted as HTML as well.
		if (!TextUtils.isEmpty(bean.getColor())) {
			textView.setText(Html.fromHtml("<font color="+bean.getColor()+">"+bean.getName()+"</font>"));
		}else {
			textView.setText(bean.getName());
		}
		imageLoader = ImageLoader.getInstance();
		// getIcon() is a path appended to the server address, so it is expected to start with
		// "/".
		imageLoader.displayImage(YLRequest.getHost() + bean.getIcon(), imgView);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Depth decides which id field the listener receives: getP_id() here, getC_id()
				// from the second and third levels.
				catListener.onCatClick(bean.getP_id(), bean.getName());
			}
		});
		return view;
	}

	private OnCatClickListener catListener;

	public void setOnCatClick(OnCatClickListener listener) {
		catListener = listener;
	}

	public interface OnCatClickListener {
		public void onCatClick(int id, String name);
	}
}
