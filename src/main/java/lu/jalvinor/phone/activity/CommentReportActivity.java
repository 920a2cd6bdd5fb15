/*
 * Shows a tutor's evaluation report for the application id in the intent, and lets the user share
 * it. initView triggers one POST whose reply fills the header texts. The reply's cmtList is split
 * into two lists, type 1 entries as stage comments and all others as overall comments, each bound
 * through a SimpleAdapter onto the same row layout. The names fetched there and the level of the
 * last overall comment are kept in fields that showShare later reads to build the share title and
 * text. If share is tapped before a successful reply, those names are still null and the level is
 * 0.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReportActivity extends BaseActivity {

	private TextView tch_name_text;
	private TextView stu_name_text;
	private TextView duration_text;
	private TextView com_info_text;
	private ListView final_com_list;
	private ListView duration_com_list;

	private Button right_btn;

	/**
	 * Level of the last overall (non-type-1) comment in cmtList order; it stays 0 when there is
	 * none, which showShare places in the lowest tier.
	 */
	private int last_level = 0;

	/**
	 * Set only by a successful getReport reply and read by showShare.
	 */
	private String tutorName;
	private String stuName;
	private String title;
	private String company;

	private int applyId;

	@Override
	protected int setContentView() {
		return R.layout.activity_comment_report;
	}

	@Override
	protected String setTitle() {
		return "导师评价报告";
	}

	@Override
	protected void findView() {
		tch_name_text = (TextView) findViewById(R.id.tch_name_text);
		stu_name_text = (TextView) findViewById(R.id.stu_name_text);
		duration_text = (TextView) findViewById(R.id.duration_text);
		com_info_text = (TextView) findViewById(R.id.com_info_text);
		final_com_list = (ListView) findViewById(R.id.final_com_list);
		duration_com_list = (ListView) findViewById(R.id.duration_com_list);

		right_btn = (Button) findViewById(R.id.right_button);
	}

	@Override
	protected void initView() {
		// A missing extra gives applyId 0, which is still sent to the server.
		applyId = getIntent().getIntExtra("applyId", 0);
		right_btn.setText("分享");
		getReport();
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			// The transition is set right after finish so the exit uses the push-right animations.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.right_button:
			showShare();
			break;
		}
	}

	public void getReport() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("applyId", applyId + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject re = new JSONObject(result);
					int rCode = re.getInt("code");
					// Only code 1 fills the screen; any other code, like a JSON error, shows the
					// failure toast and leaves the views empty.
					if (rCode == 1) {
						JSONObject obj = re.getJSONObject("result");
						tutorName = obj.getString("tutorName");
						stuName = obj.getString("stuName");
						title = obj.getString("title");
						company = obj.getString("company");
						String startTime = obj.getString("startTime");
						String endTime = obj.getString("endTime");
						// Keeping element 0 after splitting on spaces shows only the text before
						// the first space (the date part); a value without a space is shown whole.
						String[] start = startTime.split(" ");
						String[] end = endTime.split(" ");
						// The parts are joined with no separators between company, title and tutor
						// name.
						com_info_text.setText(company + title + tutorName + "对" + stuName + "进行了一对一的职业技能辅导,期间导师做出了评价及评语:");
						tch_name_text.setText("导师:" + tutorName + " " + company + " " + title);
						stu_name_text.setText("学员:" + stuName);
						duration_text.setText(start[0] + "~" + end[0]);

						JSONArray comArr = obj.getJSONArray("cmtList");
						List<Map<String, Object>> final_list = new ArrayList<Map<String, Object>>();
						List<Map<String, Object>> dur_list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < comArr.length(); i++) {
							JSONObject comObj = comArr.getJSONObject(i);
							int type = comObj.getInt("type");
							// Any type other than 1 is treated as an overall comment.
							if (type == 1) {
								// 阶段评语
								Map<String, Object> dur_map = new HashMap<String, Object>();
								String content = comObj.getString("content");
								int level = comObj.getInt("level");
								String commentTime = comObj.getString("commentTime");
								String[] timeParts = commentTime.split(" ");
								dur_map.put("commentTime", timeParts[0]);
								// The level is shown as the number followed by "级", so 3 becomes
								// "3级".
								dur_map.put("level", level + "级");
								dur_map.put("content", content);
								dur_list.add(dur_map);
							} else {
								// 总评语
								Map<String, Object> final_map = new HashMap<String, Object>();
								String content = comObj.getString("content");
								// Overwritten for each overall comment, so with levels 2 then 5 in
								// that order, last_level ends as 5.
								last_level = comObj.getInt("level");
								String commentTime = comObj.getString("commentTime");
								String[] timeParts = commentTime.split(" ");
								final_map.put("commentTime", timeParts[0]);
								final_map.put("level", last_level + "级");
								final_map.put("content", content);
								final_list.add(final_map);
							}
						}
						// The key array and id array are matched by position: time, level and
						// content map to the three row TextViews.
						SimpleAdapter finalAdapter = new SimpleAdapter(context, final_list, R.layout.item_comment, new String[] { "commentTime", "level",
								"content" }, new int[] { R.id.comment_time, R.id.comment_level, R.id.comment_content });
						final_com_list.setAdapter(finalAdapter);

						SimpleAdapter durAdapter = new SimpleAdapter(context, dur_list, R.layout.item_comment, new String[] { "commentTime", "level",
								"content" }, new int[] { R.id.comment_time, R.id.comment_level, R.id.comment_content });
						duration_com_list.setAdapter(durAdapter);
						// Only the stage list gets an explicit height. The overall list keeps its
						// layout height. It is set once the list is laid out, at its width.
						duration_com_list.post(new Runnable() {
							@Override
							public void run() {
								setListViewHeightBasedOnChildren(duration_com_list);
							}
						});
					} else {
						UIToast.showCentral(context, "获取失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					UIToast.showCentral(context, "获取失败");
				}
			}
		}.postNoDialog("/personal/cmtlist", params);
	}
	
	/**
	 * Sets the list's height to the sum of its measured rows plus dividers, so it can show every
	 * row without scrolling. For example, three 100 px rows with a 2 px divider give 300 + 2 × 2 =
	 * 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
        if (listView == null) {  
            return;  
        }  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        // Rows are measured at the list's width, so a comment that wraps counts all its lines.
        // Before the list is laid out its width is 0, and rows take their natural size (0 is
        // UNSPECIFIED).
        int widthSpec = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY) : 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // Passing null as the convertView makes the adapter build a fresh row for each
            // position, so every row is measured independently.
            View listItem = listAdapter.getView(i, null, listView);  
            // A height spec of 0 is UNSPECIFIED, letting each row report its full natural height.
            listItem.measure(widthSpec, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Only count − 1 gaps sit between rows, and the max with 0 keeps an empty list at height 0
        // rather than minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  

	private void showShare() {
		// The SDK is initialised on every share tap, before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		String name = "";
		String level = "";
		// Levels 0–3 form the first tier and 4–6 the second. Everything else, including negatives
		// and anything above 9, falls to the third. Only 0–9 get a numeral text; for any other
		// value level stays "" and the title has no numeral. For example, 5 gives the second-tier
		// name with "五级".
		if (last_level <= 3 && last_level >= 0) {
			name = "优秀潜力股";
			switch (last_level) {
			case 0:
				level = "零级";
				break;
			case 1:
				level = "一级";
				break;
			case 2:
				level = "二级";
				break;
			case 3:
				level = "三级";
				break;
			default:
				break;
			}
		} else if (last_level >= 4 && last_level <= 6) {
			name = "未来之星";
			switch (last_level) {
			case 4:
				level = "四级";
				break;
			case 5:
				level = "五级";
				break;
			case 6:
				level = "六级";
				break;
			default:
				break;
			}
		} else {
			name = "业内精英";
			switch (last_level) {
			case 7:
				level = "七级";
				break;
			case 8:
				level = "八级";
				break;
			case 9:
				level = "九级";
				break;
			default:
				break;
			}
		}

		// 标题
		String titles = stuName + "的职业技能被评为" + level + "!速速围观这枚\"" + name + "\"";
		oks.setTitle(titles);
		// 标题的网络链接
		oks.setTitleUrl("http://m.school.example/promote/report.html?applyId=" + applyId);
		// 分享文本
		String texts = "经过" + company + title + tutorName + "的一对一辅导," + stuName + "的职业技能得到显著提升,速来围观他的《示例导师评价报告》";
		oks.setText(texts);
		// 图片的网络路径
		oks.setImageUrl(YLRequest.getHost() + "/picture/corporation/logo/icon_app_fenxiang.png");
		// 分享的链接
		oks.setUrl("http://m.school.example/promote/report.html?applyId=" + applyId);
		// 对这条分享的评论
		oks.setComment("评论");
		// 分享此内容的网站名称
		oks.setSite("示例学堂");
		// 分享此内容的网站地址
		oks.setSiteUrl("http://m.school.example");

		// 启动分享GUI
		oks.show(this);
	}
}
