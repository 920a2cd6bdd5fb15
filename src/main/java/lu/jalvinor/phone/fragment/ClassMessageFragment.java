/*
 * Shows one course's detail page. The course comes from the fragment arguments, and each resume
 * posts two requests keyed by its crs_code: one for the course detail and main teacher, one for
 * related plans. The root view stays hidden until a detail reply with code 1 arrives. That reply
 * fills the stats, the star rating, the tag-stripped description and the teacher's name, comment
 * and avatar. Related plans fill a two-column grid whose height is set to fit every row, and
 * tapping a plan opens LearnPlanActivity with that plan's id.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.LearnPlanActivity;
import lu.jalvinor.phone.adapter.AllPlanAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.PlanListBean;
import lu.jalvinor.phone.view.ExpandableTextViewV;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMessageFragment extends BaseFragment {
	/**
	 * Set in findView from the arguments bundle that newInstance fills.
	 */
	private CourseBean course;
	private TextView course_name_tv,main_teacher_name_tv,main_teacher_message_tv,msg_num_text,msg_time_text,
			msg_level_text,msg_comefrom_text,msg_com_num_text,about_plan_tag;
	private ExpandableTextViewV course_detail_tv;
	private ImageView mian_img_header;
	private RatingBar ratingbar;
	private GridView gridView;
	/**
	 * Holds the plans behind the grid. It is cleared and refilled in place rather than reassigned,
	 * and the click listener indexes it by grid position.
	 */
	private List<PlanListBean> all_list;
	private AllPlanAdapter myAdapter;
	private ImageLoader imageLoader;

	/**
	 * The course goes in the arguments, so a fragment the system recreates still has it; both
	 * requests read its crs_code.
	 */
	public static ClassMessageFragment newInstance(CourseBean course) {
		ClassMessageFragment fragment = new ClassMessageFragment();
		Bundle args = new Bundle();
		args.putSerializable("course", course);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	protected String setTitle() {

		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_course_message;
	}

	@Override
	protected void findView() {
		// getArguments() is null for a fragment not built through newInstance, and this line then
		// throws.
		course = (CourseBean) getArguments().getSerializable("course");
		course_name_tv = (TextView) rootView.findViewById(R.id.course_name_tv);
		main_teacher_name_tv = (TextView) rootView.findViewById(R.id.main_teacher_name_tv);
		course_detail_tv = (ExpandableTextViewV) rootView.findViewById(R.id.expand_text_view);
		mian_img_header = (ImageView) rootView.findViewById(R.id.mian_img_header);
		main_teacher_message_tv = (TextView) rootView.findViewById(R.id.main_teacher_message_tv);
		msg_num_text = (TextView) rootView.findViewById(R.id.msg_num_text);
		msg_time_text = (TextView) rootView.findViewById(R.id.msg_time_text);
		msg_level_text = (TextView) rootView.findViewById(R.id.msg_level_text);
		msg_comefrom_text = (TextView) rootView.findViewById(R.id.msg_comefrom_text);
		msg_com_num_text = (TextView) rootView.findViewById(R.id.msg_com_num_text);
		ratingbar = (RatingBar) rootView.findViewById(R.id.ratingbar);
		gridView = (GridView) rootView.findViewById(R.id.about_plan_grid);
		about_plan_tag = (TextView) rootView.findViewById(R.id.about_plan_tag);
	}

	@Override
	protected void initView() {
		setHideTitle(true);
		// Made visible only by a detail reply with code 1, so a failed or non-1 detail request
		// leaves the whole page blank.
		rootView.setVisibility(View.GONE);
		all_list = new ArrayList<>();
		myAdapter = new AllPlanAdapter(context, all_list);
		gridView.setAdapter(myAdapter);
	}

	@Override
	protected void initData() {
		
		
	}

	@Override
	protected void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, LearnPlanActivity.class);
				// A GridView has no header rows, so position indexes all_list directly. The plan
				// id goes to LearnPlanActivity under the key "pid".
				intent.putExtra("pid", all_list.get(position).getId());
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics timing for the page name "MainScreen". onPause ends it under the same
		// name, so the two calls must stay paired.
		MobclickAgent.onPageStart("MainScreen");
		// Both requests run again on every resume, so returning to the fragment reloads the detail
		// and the plans. They are independent and may finish in either order.
		getCourseDetail();
		getAboutPlan();
	}

	public void getCourseDetail() {
		Map<String, String> params = new HashMap<String, String>();
		// The course code is sent to this endpoint under the key "id". Concatenating with "" turns
		// it into text.
		params.put("id", ""+this.course.getCrs_code());
		
		(new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Any code other than 1 leaves every view untouched and the root still hidden.
					if (jsonObject.getInt("code") == 1) {
						rootView.setVisibility(View.VISIBLE);
						JSONObject jobject = jsonObject.optJSONObject("result");
						JSONObject courseDetail = jobject.optJSONObject("courseDetail");
						JSONObject mainTeacher = jobject.optJSONObject("mainTeacher");
						// getString throws JSONException when a key is absent, which abandons the
						// rest of this update. The isEmpty checks therefore only skip fields sent
						// as empty strings.
						if (!TextUtils.isEmpty(courseDetail.getString("learnCount"))) {
							msg_num_text.setText(courseDetail.getString("learnCount"));
						}
						if (!TextUtils.isEmpty(courseDetail.getString("total_lesson"))) {
							msg_time_text.setText(courseDetail.getString("total_lesson")+"钟");
						}
						if (!TextUtils.isEmpty(courseDetail.getString("LEVEL"))) {
							// getInt needs a numeric value. LEVEL 0 and 1 each get their own
							// label, and any other number, negatives included, gets the third
							// label.
							int level = courseDetail.getInt("LEVEL");
							if (level == 0) {
								msg_level_text.setText("初级课程");
							}else if (level == 1) {
								msg_level_text.setText("中级课程");
							}else {
								msg_level_text.setText("高级课程");
							}
						}
						if (!TextUtils.isEmpty(courseDetail.getString("schName"))) {
							msg_comefrom_text.setText("课程由"+courseDetail.getString("schName")+"提供");
						}
						if (!TextUtils.isEmpty(courseDetail.getString("score"))) {
							int score = courseDetail.getInt("score");
							// The score is halved for the star bar, so a score of 7 shows 3.5
							// stars. Reading it through getInt first drops any fraction, so 7.8 is
							// also shown as 3.5.
							ratingbar.setRating(Float.parseFloat(String.valueOf(score))/2);
						}
						if (!TextUtils.isEmpty(courseDetail.getString("score_num"))) {
							msg_com_num_text.setText(courseDetail.getString("score_num")+"人评分");
						}
						
						String content = courseDetail.getString("crs_details");
						String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script> }
						String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style> }
						String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式

						// Script and style blocks are removed before the generic tag pattern runs.
						// In the reverse order only their tags would go, and their code or CSS
						// bodies would stay in the text. CASE_INSENSITIVE lets upper-case tags
						// such as <SCRIPT> match too.
						Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
						Matcher m_script = p_script.matcher(content);
						content = m_script.replaceAll(""); //过滤script标签

						Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
						Matcher m_style = p_style.matcher(content);
						content = m_style.replaceAll(""); //过滤style标签

						Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
						Matcher m_html = p_html.matcher(content);
						// Everything from a < to the next > is dropped, so a bare < in the text
						// also removes the text after it up to the following >.
						content = m_html.replaceAll(""); //过滤html标签
						
						// "&nbsp;" (or "&nbsp") becomes a space. Any other entity stays in the
						// text.
						String textStr = content.replaceAll("&nbsp;?", " ");
						course_detail_tv.setText(textStr);
						main_teacher_name_tv.setText("主讲师："+mainTeacher.getString("real_name"));
						main_teacher_message_tv.setText(mainTeacher.getString("short_comments"));
						
						imageLoader = ImageLoader.getInstance();
						// avatar_url is appended to YLRequest.getHost(), so it is expected to be a
						// path on that host.
						imageLoader.displayImage(YLRequest.getHost() +mainTeacher.getString("avatar_url"), mian_img_header);
					}
				} catch (JSONException e) {
					// The error is only logged. The root was made visible before the fields were
					// read, so a failure partway leaves the page shown with only the fields set
					// before it.
					e.printStackTrace();
				}
			}
		}).postNoDialog("/course/course_detail", params);
	}
	
	public void getAboutPlan() {
		// Cleared before each request, and again when a reply arrives, so that repeated resumes
		// don't append the same plans again.
		all_list.clear();
		Map<String, String> params = new HashMap<String, String>();
		// The same course code, sent to this endpoint as "crsId".
		params.put("crsId", this.course.getCrs_code()+"");
		
		(new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						String resultStr = jsonObject.getString("result");
						// Gson reads the result string as a JSON array of plans.
						List<PlanListBean> list = new Gson().fromJson(resultStr, new TypeToken<List<PlanListBean>>() {}.getType());
						all_list.clear();
						all_list.addAll(list);
						
						// Resizes the grid from the newly loaded items so that all of their rows
						// show at once.
						setListViewHeightBasedOnChildren(gridView);
						myAdapter.notifyDataSetChanged();
						// An empty list hides both the heading and the divider, and a list with
						// plans shows both again.
						if (all_list.size() == 0) {
							about_plan_tag.setVisibility(View.GONE);
							rootView.findViewById(R.id.expand_bottom_line).setVisibility(View.GONE);
						}else {
							about_plan_tag.setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.expand_bottom_line).setVisibility(View.VISIBLE);
						}
					}else {
						// A non-1 reply hides the heading and the divider, as an empty list does.
						about_plan_tag.setVisibility(View.GONE);
						rootView.findViewById(R.id.expand_bottom_line).setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).postNoDialog("/appScheme/crsRelateScheme", params);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics timing that onResume started for "MainScreen".
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**
	 * 动态计算GridView的高度，以显示所有Item
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {
	    // 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter();
	    // Without an adapter there is nothing to measure, and the layout params are left
	    // unchanged.
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    // The column count is fixed at 2 here rather than read from the grid, so it must agree
	    // with the layout. The summed height plus 30 pixels becomes the grid height, with 10-pixel
	    // margins on each side. The cast requires the grid's layout params to be
	    // MarginLayoutParams.
	    int col = 2;
	    int totalHeight = 0;
	    // i每次加col，每一行只测量一个item的高度
	    for (int i = 0; i < listAdapter.getCount(); i += col) {
	        // 获取listView的每一个item
	        View listItem = listAdapter.getView(i, null, listView);
	        // measure(0, 0) passes UNSPECIFIED specs, so each item takes its natural height. For 5
	        // items, items 0, 2 and 4 are measured, giving three rows, each as tall as its first
	        // item.
	        listItem.measure(0, 0);
	        // 获取item的高度和
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    // 获取listView的布局参数
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // 设置高度
	    params.height = totalHeight + 30;
	    // 设置margin
	    ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
	    // 设置参数
	    listView.setLayoutParams(params);
	}

}
