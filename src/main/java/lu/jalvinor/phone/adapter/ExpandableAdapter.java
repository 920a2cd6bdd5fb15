/*
 * Backs the stage list of a learning plan: each group is a stage (LearnStageBean) and its children
 * are that stage's courses, which start empty and are fetched from the server the first time the
 * stage's intro text is tapped. Group 0 also renders the plan header from lpbean, where the join
 * state sets isJoins and wires the join button to joinPlan, exitPlan or the login screen. The
 * position field remembers the one stage whose intro is shown in full. getChildMsg reads isJoins
 * to zero course progress while the plan is not joined. Every network call casts context to
 * Activity, so the adapter must be built with an Activity.
 */
package lu.jalvinor.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.LearnPlanActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.bean.LearnPlanBean;
import lu.jalvinor.phone.bean.LearnStageBean;
import lu.jalvinor.phone.bean.StageCourseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	List<LearnStageBean> groupList;
	LearnPlanBean lpbean;
	/**
	 * Refreshed each time group 0 is drawn with a non-empty join state, and false until then, in
	 * which case getChildMsg zeroes fetched progress.
	 */
	boolean isJoins = false;
	/**
	 * Index of the group whose intro text is unclamped, or -1 for none; group views are inflated
	 * anew on each call, so this field is what carries the full-text state across redraws.
	 */
	int position = -1;
	Context context;
	ExpandableListView expandableListView;
	
	public ExpandableAdapter(Context context,List<LearnStageBean> groupList,LearnPlanBean lpbean,ExpandableListView expandableListView) {
		this.context = context;
		this.groupList = groupList;
		this.lpbean = lpbean;
		this.expandableListView = expandableListView;
	}
	
	@Override
	public int getGroupCount() {
		return groupList.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getList().size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getList().get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_learn_stage_group, null);
		final GroupHolder holder = new GroupHolder();
		holder.title = (TextView)view.findViewById(R.id.learn_stage_title);
		holder.tag = (TextView)view.findViewById(R.id.learn_stage_tag);
		holder.msg = (TextView)view.findViewById(R.id.expandable_text);
		if (position == groupPosition) {
			holder.msg.setEllipsize(null);
			holder.msg.setSingleLine(false);
		}
		holder.msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the intro toggles the group. Collapsing re-ellipsizes the text and
				// clears position. Expanding unclamps the text and then either expands at once or,
				// if the stage has no courses yet, fetches them and leaves the expanding to
				// getChildMsg once they arrive.
				if (expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(groupPosition);
					holder.msg.setEllipsize(TextUtils.TruncateAt.END);
					position = -1;
				}else{
					holder.msg.setEllipsize(null);
					holder.msg.setSingleLine(false);
					position = groupPosition;
					if(groupList.get(groupPosition).getList().size() == 0){
						getChildMsg(groupList.get(groupPosition).getId(),groupPosition);
					}else{
						expandableListView.expandGroup(groupPosition);
					}
				}
				
			}
		});
		if (groupPosition == 0) {
			//title
			view.findViewById(R.id.head_title_bg).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.plan_name_tv)).setText(lpbean.getName());
			((TextView)view.findViewById(R.id.plan_msg_tv)).setText(lpbean.getCountNum()+"门课 / "+lpbean.getTotalTime()+" / "+lpbean.getJoinNum()+"人");
			// Join state codes: "2" means not logged in, "1" means joined, and anything else means
			// not joined; an empty state leaves the header as inflated and the join button without
			// a click handler.
			if (!TextUtils.isEmpty(lpbean.getIsJoin())) {
				if (lpbean.getIsJoin().equals("2")) {//未登录
					isJoins = false;
					view.findViewById(R.id.plan_progress_a_tv).setVisibility(View.GONE);
					view.findViewById(R.id.plan_progress_b_tv).setVisibility(View.GONE);
					view.findViewById(R.id.plan_time_tv).setVisibility(View.GONE);
				}else if(lpbean.getIsJoin().equals("1")){//已加入
					isJoins = true;
					((Button)view.findViewById(R.id.plan_join_btn)).setText("退出方案");
					((TextView)view.findViewById(R.id.plan_progress_a_tv)).setText("完成"+lpbean.getPresent()+"%");
					((TextView)view.findViewById(R.id.plan_progress_b_tv)).setText("已学"+lpbean.getAlrTotalSection()+"/"+lpbean.getTotalSection());
					((TextView)view.findViewById(R.id.plan_time_tv)).setText("耗时"+lpbean.getAlrStudyTime()+"min");
				}else{
					isJoins = false;
					view.findViewById(R.id.plan_progress_a_tv).setVisibility(View.GONE);
					view.findViewById(R.id.plan_progress_b_tv).setVisibility(View.GONE);
					view.findViewById(R.id.plan_time_tv).setVisibility(View.GONE);
				}
				
				((Button)view.findViewById(R.id.plan_join_btn)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("schemeId", lpbean.getId()+"");
						// The state is read from lpbean at click time, so a setLpbean between
						// drawing and tapping changes which action runs.
						if(lpbean.getIsJoin().equals("2")){
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
							return;
						}
						if (lpbean.getIsJoin().equals("1")) {
							exitPlan(map);
						}else{
							joinPlan(map);
						}
					}
				});
			}
			
		}
		LearnStageBean bean = groupList.get(groupPosition);
		holder.title.setText(bean.getName());
		// Stage numbers are 1-based and zero-padded to two digits: position 2 gives "03阶段", and
		// position 9 gives "10阶段".
		if (groupPosition+1 <= 9) {
			holder.tag.setText("0"+(groupPosition+1)+"阶段");
		}else{
			holder.tag.setText((groupPosition+1)+"阶段");
		}
		String content = bean.getIntroduction();
		if (!TextUtils.isEmpty(content)) {
			// Script and style blocks are removed whole before the generic tag pass, because
			// stripping tags first would leave their inner code as visible text; for example,
			// "<p>A&nbsp;B<script>x()</script></p>" becomes "<p>A&nbsp;B</p>", then "A&nbsp;B",
			// then "A B".
			String regEx_script="<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式 
			String regEx_style="<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式 
			String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式 
			
			Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE); 
			Matcher m_script=p_script.matcher(content); 
			content=m_script.replaceAll(""); //过滤script标签 
			
			Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE); 
			Matcher m_style=p_style.matcher(content); 
			content=m_style.replaceAll(""); //过滤style标签 
			
			Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE); 
			Matcher m_html=p_html.matcher(content); 
			content=m_html.replaceAll(""); //过滤html标签 
			
			String textStr = content.replaceAll("&nbsp;?", " ");//过滤空格
			
			holder.msg.setText(textStr);
		}else{
			holder.msg.setText(content);
		}
		
		return view;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_stage_course, null);
		ChildHolder holder = new ChildHolder();
		holder.imageView = (ImageView)view.findViewById(R.id.learn_state_icon);
		holder.linea = view.findViewById(R.id.link_line_a);
		holder.lineb = view.findViewById(R.id.link_line_b);
		holder.name = (TextView)view.findViewById(R.id.stage_course_name);
		holder.num = (TextView)view.findViewById(R.id.stage_course_num);
		holder.time = (TextView)view.findViewById(R.id.stage_course_time);
		StageCourseBean bean = groupList.get(groupPosition).getList().get(childPosition);
		// The connector above the first course and the one below the last are hidden, so a stage
		// with a single course shows neither.
		if (childPosition == 0) {
			holder.linea.setVisibility(View.GONE);
		}
		if (childPosition == groupList.get(groupPosition).getList().size()-1) {
			holder.lineb.setVisibility(View.GONE);
		}
		// Progress values -1 and 0 both count as not started, exactly 100 counts as done, and any
		// other value, such as 40, shows the in-progress icon.
		if (bean.getPresent() == -1 || bean.getPresent() == 0) {//未完成
			holder.imageView.setImageResource(R.drawable.icon_stage_none);
		}else if (bean.getPresent() == 100) {//已完成
			holder.imageView.setImageResource(R.drawable.icon_stage_all);
		}else{//学习中
			holder.imageView.setImageResource(R.drawable.icon_stage_half);
		}
		holder.name.setText(bean.getName());
		holder.num.setText(bean.getLearnNum()+"");
		holder.time.setText(bean.getTotalTime());
		return view;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	//加入方案
	public void joinPlan(Map<String, String> map){
		// The reply's code only chooses the toast. Either way the plan is reloaded through
		// LearnPlanActivity.getPlanMsg(), then every group is collapsed and its courses cleared,
		// so the next tap on a stage fetches its courses again.
		new YLRequest((Activity)context){

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code") == 1){
						UIToast.showCentral(context, "加入成功");
					}else{
						UIToast.showCentral(context, "加入失败");
					}
					LearnPlanActivity.getPlanMsg();
					for (int i = 0; i < groupList.size(); i++) {
						expandableListView.collapseGroup(i);
						groupList.get(i).getList().clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.postNoDialog("/appScheme/joinScheme", map);
	}
	//退出方案
	public void exitPlan(Map<String, String> map){
		// Unlike joinPlan, this keeps groups expanded and their courses loaded: whatever code the
		// server returns, every loaded course's progress is set to 0 locally and the list is
		// redrawn.
		new YLRequest((Activity)context){

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code") == 1){
						UIToast.showCentral(context, "退出成功");
					}else{
						UIToast.showCentral(context, "退出失败");
					}
					LearnPlanActivity.getPlanMsg();
					for (int i = 0; i < groupList.size(); i++) {
						List<StageCourseBean> list = groupList.get(i).getList();
						for (int j = 0; j < list.size(); j++) {
							list.get(j).setPresent(0);
						}
					}
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.postNoDialog("/appScheme/quitScheme", map);
	}
	/**
	 * Only swaps the header data; isJoins follows on the next draw of group 0.
	 */
	public void setLpbean(LearnPlanBean lpbean) {
		this.lpbean = lpbean;
		notifyDataSetChanged();
	}
	
	//获取阶段下的课程
	public void getChildMsg(final int id,final int groupPosition){
		Map<String, String> map = new HashMap<String, String>();
		map.put("stageId", id+"");
		new YLRequest((Activity)context){

			@Override
			public void onFinish(String result) {
				try {
					// A code other than 1 shows the server's msg and leaves the group collapsed,
					// even though position already points at it; a parse error is only logged.
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code") == 1){
						String resultArr = jsonObject.getString("result");
						List<StageCourseBean> list = new Gson().fromJson(resultArr, new TypeToken<List<StageCourseBean>>(){}.getType());
						// The fetched courses replace those of every stage whose id matches, so a
						// second fetch lists them once. While not joined, the progress of every
						// loaded course in every stage is reset to 0.
						for (int i = 0; i < groupList.size(); i++) {
							if (id == groupList.get(i).getId()) {
								groupList.get(i).getList().clear();
								groupList.get(i).getList().addAll(list);
							}
							if (!isJoins) {
								for (int j = 0; j < groupList.get(i).getList().size(); j++) {
									groupList.get(i).getList().get(j).setPresent(0);
								}
							}
						}
						notifyDataSetChanged();
						// Expanding after notifyDataSetChanged lets the newly added courses render
						// under the tapped group.
						expandableListView.expandGroup(groupPosition);
					}else{
						UIToast.showCentral(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}.postNoDialog("/appScheme/getStageCourseList", map);
	}
	/**
	 * Holds one group row's view references; a new holder is built on each getGroupView call and
	 * is not attached to the view.
	 */
	public class GroupHolder{
		TextView title;
		TextView tag;
		TextView msg;
	}
	
	public class ChildHolder{
		ImageView imageView;
		View linea,lineb;
		TextView name;
		TextView num;
		TextView time;
	}
}
