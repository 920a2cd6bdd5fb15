/*
 * Shows the detail screen of one learning plan: its stages sit as groups in an expandable list,
 * and each child is a course that opens the course detail screen. initView reads the plan id,
 * binds an adapter to an empty stage list and an empty plan bean, and requests the stages. Every
 * onResume requests the plan detail, and when the join flag is "1" it also requests the user's
 * progress, handing the bean to the adapter after each reply. The static pid, adapter, plan bean
 * and HUD are shared by the static request methods, so those methods depend on initView having run
 * first.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.ExpandableAdapter;
import lu.jalvinor.phone.bean.LearnPlanBean;
import lu.jalvinor.phone.bean.LearnStageBean;
import lu.jalvinor.phone.bean.StageCourseBean;
import lu.jalvinor.phone.util.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnPlanActivity extends BaseActivity {

	/**
	 * Read from the "pid" extra, with 0 when the extra is absent, and sent as "schemeId" by every
	 * plan request.
	 */
	private static int pid;
	private ExpandableListView expandableListView;
	private List<LearnStageBean> groupList;
	/**
	 * Static so the static getPlanMsg and getLearnMsg can reach it; it is rebuilt on each
	 * initView.
	 */
	private static ExpandableAdapter expandableAdapter;
	/**
	 * Starts empty, is replaced by the parsed plan in getPlanMsg, and then has its progress fields
	 * filled in place by getLearnMsg.
	 */
	private static LearnPlanBean lbBean;
	private ImageButton left_button;
	private RelativeLayout right_button;
	private int count;
	/** 消息提示数 */
	private TextView message_count_texts;
	/** 消息提示数背景 */
	private FrameLayout  msg_count_circles;
	/**
	 * Created by getPlanMsg and reused by getLearnMsg, which never creates one itself.
	 */
	private static ZProgressHUD zProgress;
	
	@Override
	protected int setContentView() {
		return R.layout.activity_learn_plan;
	}

	@Override
	protected String setTitle() {
		return "方案详情";
	}

	@Override
	protected void findView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// A null indicator removes the default expand arrow, and a null divider removes the row
		// lines.
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);
		
		left_button = (ImageButton) findViewById(R.id.left_button);
		right_button = (RelativeLayout)findViewById(R.id.message_layout);
		msg_count_circles = (FrameLayout)findViewById(R.id.msg_count_circles);
		message_count_texts = (TextView)findViewById(R.id.message_count_texts);
		
	}

	@Override
	protected void initView() {
		// This must be set before getGroupMsg below builds its request.
		pid = getIntent().getIntExtra("pid", 0);
		groupList = new ArrayList<LearnStageBean>();
		lbBean = new LearnPlanBean();
		
		// getGroupMsg and getChildMsg add to groupList and then call notifyDataSetChanged on this
		// adapter.
		expandableAdapter = new ExpandableAdapter(context, groupList, lbBean, expandableListView);
		expandableListView.setAdapter(expandableAdapter);
		
		getGroupMsg();
	}

	@Override
	protected void setListener() {
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(context, ClassDetailsActivity.class);
				// Looks up the tapped course through the stage at groupPosition, then copies its
				// id, name, cover and join flag into a CourseBean sent as the "course" extra.
				StageCourseBean scBean =groupList.get(groupPosition).getList().get(childPosition);
				CourseBean cBean = new CourseBean();
				cBean.setCrs_code(scBean.getId());
				cBean.setCrs_name(scBean.getName());
				cBean.setCover_img_url(scBean.getCover_img_url());
				cBean.setIsJoin(scBean.getIsJoin());
				intent.putExtra("course", cBean);
				startActivity(intent);
				return false;
			}
		});
		
		left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The slide-right animation is set after finish so that it applies to this exit.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-in user goes to messages; anyone else gets the login screen, which
				// slides up from the bottom.
				if (LoginKeeper.getInstance().isLogin()) {
					Intent intent = new Intent(context, MessageActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/** 获取方案数据 */
	public static void getPlanMsg(){
		// A new HUD is made on every call, including each onResume; one still showing goes first.
		if (zProgress != null && zProgress.isShowing()) {
			zProgress.dismiss();
		}
		zProgress = new ZProgressHUD(context);
		if(!zProgress.isShowing()){
			zProgress.show();
		}
		// The body carries only schemeId as the decimal text of pid, so pid 12 is sent as "12".
		Map<String, String> map = new HashMap<>();
		map.put("schemeId", pid+"");
		new YLRequest(context) {
			
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only code 1 changes lbBean; any other code keeps the previous bean, and
					// unparseable JSON is printed.
					if(1 == jsonObject.getInt("code")){
						String resultStr = jsonObject.getString("result");
						lbBean = new Gson().fromJson(resultStr, new TypeToken<LearnPlanBean>() {}.getType());
						// The HUD is still showing at this point, so getLearnMsg does not show it
						// again, and the dismiss below hides it before the progress reply arrives.
						if(lbBean.getIsJoin().equals("1")){
							getLearnMsg();
						}
						// The adapter gets the new bean right away; getLearnMsg later fills in
						// that same object's progress fields and passes it again.
						expandableAdapter.setLpbean(lbBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Whatever the reply, the HUD goes.
				if(zProgress.isShowing()){
					zProgress.dismiss();
				}
			}
		}.postNoDialog("/appScheme/getSchemeDetail", map);
	}
	
	/** 获取学习数据 */
	public static void getLearnMsg(){
		if(!zProgress.isShowing()){
			zProgress.show();
		}
		Map<String, String> map = new HashMap<>();
		map.put("schemeId", pid+"");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				if(zProgress.isShowing()){
					zProgress.dismiss();
				}
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Copies the four progress integers into the current bean. If any key is
					// missing, getInt throws, and the adapter update below is skipped.
					if(1 == jsonObj.getInt("code")){
						JSONObject resultObj = jsonObj.getJSONObject("result");
						lbBean.setPresent(resultObj.getInt("present"));
						lbBean.setTotalSection(resultObj.getInt("totalSection"));
						lbBean.setAlrTotalSection(resultObj.getInt("alrTotalSection"));
						lbBean.setAlrStudyTime(resultObj.getInt("alrStudyTime"));
					}
					// Runs for every code, so a reply other than 1 passes the bean on with its
					// fields unchanged.
					expandableAdapter.setLpbean(lbBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}.postNoDialog("/appScheme/getUserAchievement", map);
	}
	
	/** 获取阶段列表数据 */
	public void getGroupMsg(){
		Map<String, String> map = new HashMap<>();
		map.put("schemeId", pid+"");
		new YLRequest(context) {
			
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On code 1 the stages are appended, not replaced. Any other code shows the
					// server's "msg" centred on screen.
					if (1 == jsonObject.getInt("code")) {
						String resultArr = jsonObject.getString("result");
						List<LearnStageBean> list = new Gson().fromJson(resultArr, new TypeToken<List<LearnStageBean>>() {}.getType());
						groupList.addAll(list);
						expandableAdapter.notifyDataSetChanged();
					} else {
						UIToast.showCentral(context, jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}.postNoDialog("/appScheme/getSchemeStageList", map);
	}
	
	/** 获取阶段下的课程列表数据 */
	public void getChildMsg(final int id){
		Map<String, String> map = new HashMap<>();
		// The stage id is final so that the callback can match it against groupList.
		map.put("stageId", id+"");
		
		new YLRequest(context) {
			
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (1 == jsonObject.getInt("code")) {
						String resultArr = jsonObject.getString("result");
						List<StageCourseBean> list = new Gson().fromJson(resultArr, new TypeToken<List<StageCourseBean>>() {}.getType());
						
						// Appends the courses to every stage whose id matches. If no stage
						// matches, the list is dropped, and a repeat call for the same stage adds
						// the courses twice.
						for (int i = 0; i < groupList.size(); i++) {
							if(id == groupList.get(i).getId()){
								groupList.get(i).getList().addAll(list);
							}
						}
						expandableAdapter.notifyDataSetChanged();
					} else {
						UIToast.showCentral(context, jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}.postNoDialog("/appScheme/getStageCourseList", map);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The plan detail is fetched again on every resume, so changes made on other screens show
		// here.
		getPlanMsg();
		
		// 消息提示设置
		count = MessageUtil.getMsgCount(context, message_count_texts, msg_count_circles);
		// A nonzero count shows the circle with the number in it; zero hides the circle.
		if (count != 0) {
			msg_count_circles.setVisibility(View.VISIBLE);
			message_count_texts.setText(count+"");
		} else {
			msg_count_circles.setVisibility(View.GONE);
		}
		
		try {
			// Registered on each resume and unregistered in onPause, with errors swallowed in both
			// places.
			IntentFilter filter = new IntentFilter();
			filter.addAction("baidu.lu.yun.messsage.count");
			receiver = new MyReceiver();
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(receiver);
		}  catch (Exception e) {
		}
	}
		
	private MyReceiver receiver;
	
	/**
	 * Receives the message-count action but does nothing when it arrives.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
