/*
 * A white menu that lists regions from maps supplied by setData. On a pick it hides itself,
 * rotates the stored image button, and has TeacherListActivity load teachers for the chosen
 * region. Visibility is also tracked in the isShow int, which callers read and write through
 * getIsShow and setIsShow.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherListActivity;
import lu.jalvinor.phone.adapter.TeacherCGMenuListAdapter;
import lu.jalvinor.phone.bean.RegionBean;

public class TeacherCategoriseMenu extends RelativeLayout{

	private ListView listview;
	private TeacherCGMenuListAdapter mAdapter;
	private List<Map<String,Object>> mlist;
	private RecyclerView recyclerView;
	/**
	 * 0 means hidden. This flag is separate from the view's visibility, so whoever shows the menu
	 * must also set it.
	 */
	private int isShow=0;
	private ImageButton ImgBtn;

	public TeacherCategoriseMenu(Context context) {
		super(context);
		initView(context);
	}

	public TeacherCategoriseMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TeacherCategoriseMenu(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(final Context context){
		LayoutInflater.from(context).inflate(R.layout.view_teacher_categories, this);
		this.setBackgroundColor(Color.WHITE);
		listview=(ListView)findViewById(R.id.list_view);
		mlist=new ArrayList<Map<String,Object>>();
		// The adapter is built with mlist and this menu, so setData refills that same list in
		// place.
		mAdapter=new TeacherCGMenuListAdapter(context, mlist,this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setVisibility(View.GONE);
				setIsShow(0);
				Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_b);
                // Keeps the rotated pose after the animation ends, and the linear interpolator
                // makes the turn run at a constant speed.
                operatingAnim.setFillAfter(true);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                // ImgBtn comes from setImgBtn, which must be called before the first item click.
                ImgBtn.startAnimation(operatingAnim);
                RegionBean bean=new RegionBean();
                // Each row's map holds its RegionBean under the key "1".
                bean = (RegionBean) mlist.get(position).get("1");
                TeacherListActivity.setCareerId(bean.getId(),bean.getName());
                // Static calls into the activity: record the picked id and name, then load the
                // teacher list with argument 0.
                TeacherListActivity.getTeacherList(0);
			}
		});
	}
	public void setData(List<Map<String, Object>> list){
		// Clearing before adding makes this a replacement rather than an append.
		mlist.clear();
		mlist.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	public void setImgBtn(ImageButton imgBtn) {
		this.ImgBtn = imgBtn;
		mAdapter.setImgBtn(ImgBtn);
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
}
