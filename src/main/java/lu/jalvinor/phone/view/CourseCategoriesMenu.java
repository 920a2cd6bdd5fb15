/*
 * A pop-up course-category menu that inflates its layout, starts hidden, and shows category data
 * in an expandable list with every group expanded. Callers add data with setThreeData, register an
 * OnItemClickListener for category picks, and may register an OnShowListener to hear about show
 * and hide. A pick made in the adapter reaches onCatClick, which forwards the category id and name
 * and then hides the menu. Tapping the bottom area calls hide().
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CourseCategoriesAdapter;
import lu.jalvinor.phone.bean.CourseCategoryBean;
import lu.jalvinor.phone.bean.ThreeCourseCategoriesBean;

//课程分类弹出菜单view
public class CourseCategoriesMenu extends RelativeLayout {

    /**
     * Handed to the adapter at construction, but its callback body is empty, so category picks
     * arrive through setOnCatClick instead.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private ExpandableListView listView;
    private OnShowListener showListener;
    private List<CourseCategoryBean> mBeans;
    /**
     * This is the same list instance passed to the adapter, so setThreeData changes it in place
     * rather than replacing it.
     */
    private List<ThreeCourseCategoriesBean> list;
    private CourseCategoriesAdapter mAdapter;
    private OnItemClickListener listener;

    public CourseCategoriesMenu(Context context) {
        super(context);
        initView(context);
    }

    public CourseCategoriesMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseCategoriesMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //初始化操作
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_course_categories, this);
        // The menu starts hidden, and show() is what makes it visible.
        setVisibility(GONE);
        mBeans = new ArrayList<>();
        list = new ArrayList<>();
        // Tapping the area outside the list closes the menu through hide(), so the OnShowListener
        // hears onHide.
        View categoriesBottomView=findViewById(R.id.categories_bottom_view);
        categoriesBottomView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				
			}
		});
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listView = (ExpandableListView) findViewById(R.id.one_listview);
        listView.setGroupIndicator(null);//去掉自带的向下箭头

        mOnItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
        //采用自定义的adapter
        mAdapter = new CourseCategoriesAdapter(context,mOnItemClickListener,list);
        listView.setAdapter(mAdapter);
        mAdapter.setOnCatClick(new CourseCategoriesAdapter.OnCatClickListener() {
            @Override
            public void onCatClick(int catId, String catName) {
                // The stored listener is called directly, so setOnItemClickListener must be called
                // before the first category can be picked.
                listener.onItemClick(catId, catName);
                // Unlike hide(), this path sets GONE directly, so showListener gets no onHide call
                // here.
                setVisibility(GONE);
            }
        });

    }

    //显示
    public void show() {
        if (showListener != null) {
            showListener.onShow();
        }
        setVisibility(VISIBLE);
    }
    //影藏
    public void hide() {
        if(showListener != null) {
            showListener.onHide();
        }
        setVisibility(GONE);
    }

    //添加分类数据并展开所有分组
    public void setThreeData(List<ThreeCourseCategoriesBean> list) {
    	 // Appends to the existing list, so calling this twice shows both batches.
    	 this.list.addAll(list);
    	 // Expands every group the adapter reports, so all child categories show without a tap.
    	 for (int i = 0; i < mAdapter.getGroupCount(); i++) {
             listView.expandGroup(i);//展开被隐藏的内容
         }
        mAdapter.notifyDataSetChanged();
    }

    //设置分类点击回调
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    //分类点击时回调
    public interface OnItemClickListener {
        void onItemClick(int id, String title);
    }

    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }
    //菜单显示或隐藏时回调
    public interface OnShowListener {
        void onShow();
        void onHide();
    }

    //是否在显示课程分类
    public boolean isShow() {
        // True only for VISIBLE; both GONE and INVISIBLE count as not showing.
        return getVisibility() ==  VISIBLE;
    }

}
