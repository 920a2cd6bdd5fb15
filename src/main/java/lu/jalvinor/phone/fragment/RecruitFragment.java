/*
 * Edits a tutor's apprentice-recruitment settings: it loads the saved values from the server, lets
 * the user change text fields, region, teaching directions, teaching-method tags and a cycle unit,
 * then posts everything back. On start, getDefaultTag fetches the default teaching-method labels
 * and only then calls getMessage, so saved methods can be matched against the default tags already
 * in the layout. The lists coach_wayList, default_list, coach_directionList and coach_directionInt
 * are shared between loading, the tag dialogs, addTags and saveRecruitMessage. saveRecruitMessage
 * rebuilds the teaching-method string from the custom list plus the selected default tags, checks
 * that no field is empty, converts the price to cents and posts it. The region comes back from a
 * picker dialog or a broadcast.
 */
package lu.jalvinor.phone.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.AddCoachDirectionActivity;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.view.ChooseTextView;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIEditDialog;
import lu.jalvinor.phone.view.UIEditText;
import lu.jalvinor.phone.view.UIPickerRegionDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招徒信息
 */
public class RecruitFragment extends BaseFragment {

	/**
	 * Nine free-text fields. Money is reformatted on every keystroke, and several fields have a
	 * character counter wired in setListener.
	 */
	private EditText coach_time_edit, coach_cycle_edit, coach_money_edit,
			coach_count_edit, introduction_edit, contact_way_edit,
			coach_info_edit, coach_acceptance_edit, coach_content_edit;
	private UIEditText show_name_udt, join_company_udt, job_udt;
	/**
	 * Counter labels paired with the edit texts through EditUtils.editChange.
	 */
	private TextView coach_content_num, coach_time_num, introduction_num,
			contact_way_num, coach_acceptance_num, coach_info_num;
	/**
	 * Request code for AddCoachDirectionActivity. onActivityResult accepts a result only when it
	 * also gets result code 11.
	 */
	private int RECRUIT_CODE = 11;
	private RelativeLayout relativeLayout, relativeLayout_b;
	private Button user_region_btn, month_btn, week_btn, day_btn, save_btn;

	private ChooseTextView user_region_text;

	/**
	 * coach_direction shows the chosen career directions, coach_way shows the custom
	 * teaching-method tags, and default_coach_way shows the toggleable server-provided default
	 * tags.
	 */
	private FlowLayout coach_way, coach_direction, default_coach_way;
	/**
	 * Holds RegionBean entries for the chosen directions; coach_directionInt keeps their ids in
	 * the same order and is what gets saved.
	 */
	private List<Object> coach_directionList = new ArrayList<Object>();
	private List<Integer> coach_directionInt = new ArrayList<Integer>();
	/**
	 * Custom teaching-method labels, meaning those not found among the default tags. Entries are
	 * strings taken from the dialog or the server.
	 */
	private List<Object> coach_wayList = new ArrayList<Object>();
	/**
	 * Default labels in the same order as the children of default_coach_way. getMessage relies on
	 * index m addressing both.
	 */
	private List<Object> default_list = new ArrayList<Object>();
	/**
	 * Unit appended to the cycle number on save. It is set by the month/week/day buttons or by the
	 * unit letter of the loaded cycle.
	 */
	private String date_unit = "月";

	private String city_name;
	/**
	 * Region id from the picker. The id actually saved is read back from user_region_text.getId().
	 */
	private int city_id;
	private MyReceive receiver;
	/**
	 * Saving is allowed only when this is 1; any other value shows a "disabled" dialog instead. It
	 * stays 1 unless newInstance passes something else.
	 */
	private int tutor_status = 1;

	/**
	 * Builds the fragment with the tutor status that decides whether the save button posts or only
	 * shows the disabled message.
	 */
	public static RecruitFragment newInstance(int status) {
		RecruitFragment fragment = new RecruitFragment();
		fragment.tutor_status = status;
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_recruit;
	}

	@Override
	protected void findView() {

		show_name_udt = (UIEditText) rootView.findViewById(R.id.show_name_udt);
		join_company_udt = (UIEditText) rootView
				.findViewById(R.id.join_company_udt);
		job_udt = (UIEditText) rootView.findViewById(R.id.job_udt);
		user_region_text = (ChooseTextView) rootView
				.findViewById(R.id.user_region_text);
		coach_content_edit = (EditText) rootView
				.findViewById(R.id.coach_content_edit);
		coach_time_edit = (EditText) rootView
				.findViewById(R.id.coach_time_edit);
		coach_cycle_edit = (EditText) rootView
				.findViewById(R.id.coach_cycle_edit);
		coach_money_edit = (EditText) rootView
				.findViewById(R.id.coach_money_edit);
		coach_count_edit = (EditText) rootView
				.findViewById(R.id.coach_count_edit);
		introduction_edit = (EditText) rootView
				.findViewById(R.id.introduction_edit);
		contact_way_edit = (EditText) rootView
				.findViewById(R.id.contact_way_edit);
		coach_acceptance_edit = (EditText) rootView
				.findViewById(R.id.coach_acceptance_edit);
		coach_info_edit = (EditText) rootView
				.findViewById(R.id.coach_info_edit);
		coach_content_num = (TextView) rootView
				.findViewById(R.id.coach_content_num);
		coach_time_num = (TextView) rootView.findViewById(R.id.coach_time_num);
		introduction_num = (TextView) rootView
				.findViewById(R.id.introduction_num);
		contact_way_num = (TextView) rootView
				.findViewById(R.id.contact_way_num);
		coach_acceptance_num = (TextView) rootView
				.findViewById(R.id.coach_acceptance_num);
		coach_info_num = (TextView) rootView.findViewById(R.id.coach_info_num);

		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.add_coach_direction_layout);
		relativeLayout_b = (RelativeLayout) rootView
				.findViewById(R.id.add_coach_way_layout);
		user_region_btn = (Button) rootView.findViewById(R.id.user_region_btn);
		coach_way = (FlowLayout) rootView.findViewById(R.id.coach_way_tag);
		coach_direction = (FlowLayout) rootView
				.findViewById(R.id.coach_direction_tag);
		month_btn = (Button) rootView.findViewById(R.id.month_btn);
		week_btn = (Button) rootView.findViewById(R.id.week_btn);
		day_btn = (Button) rootView.findViewById(R.id.day_btn);
		save_btn = (Button) rootView.findViewById(R.id.save_btn);
		default_coach_way = (FlowLayout) rootView
				.findViewById(R.id.default_coach_way);

		// 将输入的金额格式化为两位小数
		coach_money_edit.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry, because setText inside afterTextChanged fires this watcher
			// again.
			private boolean isChanged = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {// ----->正在由本方法修改文本时直接返回
					return;
				}
				String str = s.toString();
				isChanged = true;
				String cuttedStr = str; // --->要截取的字符串
				// Only the last dot is removed, so the digits form one string in which the final
				// two digits are the cents.
				for (int i = str.length() - 1; i >= 0; i--) { // --->去掉最后一个 . 点
					char c = str.charAt(i);
					if ('.' == c) {
						cuttedStr = str.substring(0, i)
								+ str.substring(i + 1);
						break;
					}
				}
				// Finds where to start so leading zeros are dropped while at least three digits
				// remain. Typing "1" into "0.00" gives "0001", NUM 4; indexes 0 and 1 are '0', and
				// index 1 is NUM-3, so zeroIndex is 1. That yields "001" and then "0.01". Typing
				// "5" into "0.12" gives "0125"; index 1 is '1', so "125" becomes "1.25".
				int NUM = cuttedStr.length();
				int zeroIndex = -1; // --->0的位置
				for (int i = 0; i < NUM - 2; i++) { // --->循环找出从前面开始0的位置
					if (cuttedStr.charAt(i) == '0') {
						if (i == NUM - 3) { // --->如果到了倒数第三位
							zeroIndex = i;
							break;
						}

						continue;
					} else {
						zeroIndex = i;
						break;

					}
				}
				if (zeroIndex != -1) {
					cuttedStr = cuttedStr.substring(zeroIndex); // --->截取
				}
				// Pads zeros up to three digits. Deleting from "0.01" leaves "00", which becomes
				// "000" and then "0.00"; a cleared field becomes "0.00" too.
				while (cuttedStr.length() < 3) { // --->如果数字不够三位 补0占位
					cuttedStr = "0" + cuttedStr;
				}
				// --->插入小数点
				cuttedStr = cuttedStr.substring(0, cuttedStr.length() - 2) + "."
						+ cuttedStr.substring(cuttedStr.length() - 2);

				// The cursor is moved to the end so the next digit always goes after the last cent
				// digit, which the shifting scheme depends on.
				coach_money_edit.setText(cuttedStr);
				coach_money_edit.setSelection(coach_money_edit.length());

				isChanged = false;
			}
		});

	}

	@Override
	protected void initView() {
		// Both requests are asynchronous. The default tags must be loaded before the settings
		// response for the two to be matched, so getDefaultTag asks for the settings once it has
		// its answer.
		getDefaultTag();
		// 注册广播
		IntentFilter filter = new IntentFilter("lu.jalvinor.phone.region");
		// Kept in a field so onDestroy can unregister the same instance.
		receiver = new MyReceive();
		// Region broadcasts update only the region label while this fragment is alive; onDestroy
		// unregisters it.
		context.registerReceiver(receiver, filter);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void setListener() {
		// One shared listener handles every button and layout click and dispatches on the view id.
		relativeLayout.setOnClickListener(listener);
		relativeLayout_b.setOnClickListener(listener);
		user_region_btn.setOnClickListener(listener);
		month_btn.setOnClickListener(listener);
		week_btn.setOnClickListener(listener);
		day_btn.setOnClickListener(listener);
		// The last argument is the character limit shown by each counter, for example 200 for the
		// detailed introduction.
		EditUtils.editChange(coach_content_edit, coach_content_num, 50);
		EditUtils.editChange(coach_time_edit, coach_time_num, 50);
		EditUtils.editChange(introduction_edit, introduction_num, 30);
		EditUtils.editChange(contact_way_edit, contact_way_num, 50);
		EditUtils.editChange(coach_acceptance_edit, coach_acceptance_num, 50);
		EditUtils.editChange(coach_info_edit, coach_info_num, 200);
		save_btn.setOnClickListener(listener);

	}

	/**
	 * Handles save, region picking, direction editing, custom tag editing and the three cycle-unit
	 * buttons. The drawables are loaded fresh on each click.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			Drawable drawable_red = context.getResources().getDrawable(
					R.drawable.border_btn_red_n);
			Drawable drawable_white = context.getResources().getDrawable(
					R.drawable.btn_red_border);
			Drawable drawable_solid_red = context.getResources().getDrawable(
					R.drawable.icon_solid_red);
			Drawable red_frame_btn = context.getResources().getDrawable(
					R.drawable.icon_red_frame_btn);
			switch (v.getId()) {
			case R.id.save_btn:
				// With status 1 the form is validated and posted; any other status only informs
				// the user and nothing is sent.
				if (tutor_status == 1) {
					saveRecruitMessage();
				} else {
					UIDialog.Builder builder = new UIDialog.Builder(context);
					builder.setMessage("您的导师功能已被禁用，\n请尽快联系我们。");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				break;
			case R.id.user_region_btn:
				final UIPickerRegionDialog.Builder regionBuilder = new UIPickerRegionDialog.Builder(
						context);
				regionBuilder.setTitle("地区");
				// The positive button here cancels and the negative button ("完成") commits the
				// choice, so the labels are swapped compared with their roles.
				regionBuilder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				regionBuilder.setNegativeButton("完成",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Map<String, String> map = regionBuilder
										.getMessage();
								// The chosen region id is also stored as the view id of
								// user_region_text, because saveRecruitMessage reads the region
								// from getId(). parseInt throws if "city_id" is missing or not
								// numeric.
								city_id = Integer.parseInt(map.get("city_id"));
								city_name = map.get("city_name");
								user_region_text.setId(city_id);
								user_region_text.setText(city_name);
								dialog.dismiss();
							}
						});
				regionBuilder.create().show();
				break;
			case R.id.add_coach_direction_layout:
				i.setClass(context, AddCoachDirectionActivity.class);
				// The current directions are passed so the activity can show them as preselected.
				// The reply arrives in onActivityResult.
				i.putExtra("TagList", (Serializable) coach_directionList);
				startActivityForResult(i, RECRUIT_CODE);
				break;
			case R.id.add_coach_way_layout:
				final UIEditDialog.Builder builder = new UIEditDialog.Builder(
						context);
				builder.setTitle("编辑自定义标签");
				// Pre-fills the dialog with the current custom tags, each followed by ";", for
				// example "A;B;". An empty list leaves the dialog text unset.
				String str = "";
				if (coach_wayList.size() != 0) {
					for (int i_s = 0; i_s < coach_wayList.size(); i_s++) {
						str = str + coach_wayList.get(i_s) + ";";
					}
					builder.setMessage(str);
				}
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(context.INPUT_METHOD_SERVICE);
								// 软键盘显示状态
								boolean isOpen = imm.isActive();
								if (isOpen) {
									imm.hideSoftInputFromWindow(
											builder.messageTV
													.getApplicationWindowToken(),
											0);
								}

								// Hides the keyboard, then asks the handler to redraw the default
								// tag row.
								handler.sendEmptyMessage(0);

								dialog.dismiss();
							}
						});
				builder.setNegativeButton("完成",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The custom list and its views are cleared first, so the dialog
								// text fully replaces the previous tags.
								coach_wayList.clear();
								coach_way.removeAllViews();
								// Tags are split on the ASCII ";" and then on the full-width "；",
								// so both separators work. "A；B;C" gives A, B and C.
								String[] str = builder.getMessage().split(";");
								for (int j = 0; j < str.length; j++) {
									String[] str_j = str[j].split("；");
									for (int k = 0; k < str_j.length; k++) {
										// A tag longer than six characters shows a toast and
										// returns before the dialog is dismissed, which leaves it
										// open for correction.
										if (str_j[k].length() > 6) {
											UIToast.showCentral(context,
													"每个标签最多6个字");
											return;
										} else {
											coach_wayList.add(str_j[k]);
										}
									}

								}
								// An empty dialog splits into a single empty string, and this
								// check keeps that from becoming a blank tag view.
								if ((coach_wayList.size() != 0)
										&& (!TextUtils
												.isEmpty(coach_wayList.get(0)
														.toString()))) {
									addTags(2, coach_wayList);
								}

								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(context.INPUT_METHOD_SERVICE);
								// 软键盘显示状态
								boolean isOpen = imm.isActive();
								if (isOpen) {
									imm.hideSoftInputFromWindow(
											builder.messageTV
													.getApplicationWindowToken(),
											0);
								}

								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case R.id.month_btn:
				month_btn.setTextColor(Color.parseColor("#FFFFFF"));
				week_btn.setTextColor(Color.parseColor("#ce3a46"));
				day_btn.setTextColor(Color.parseColor("#ce3a46"));
				month_btn.setBackground(drawable_red);
				week_btn.setBackground(drawable_white);
				day_btn.setBackground(drawable_white);
				date_unit = "月";
				break;
			case R.id.week_btn:
				month_btn.setTextColor(Color.parseColor("#ce3a46"));
				week_btn.setTextColor(Color.parseColor("#FFFFFF"));
				day_btn.setTextColor(Color.parseColor("#ce3a46"));
				month_btn.setBackground(drawable_white);
				week_btn.setBackground(drawable_red);
				day_btn.setBackground(drawable_white);
				date_unit = "周";
				break;

			case R.id.day_btn:
				month_btn.setTextColor(Color.parseColor("#ce3a46"));
				week_btn.setTextColor(Color.parseColor("#ce3a46"));
				day_btn.setTextColor(Color.parseColor("#FFFFFF"));
				month_btn.setBackground(drawable_white);
				week_btn.setBackground(drawable_white);
				day_btn.setBackground(drawable_red);
				date_unit = "日";
				break;

			}
		}
	};

	/**
	 * Receives the message sent when the custom tag dialog is cancelled and redraws the default
	 * tag row.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			default_coach_way.postInvalidate();
		};
	};

	@SuppressWarnings("static-access")
	public void getMessage() {
		Map<String, String> map = new HashMap<String, String>();
		YLRequest request = new YLRequest(context) {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onFinish(String result) {
				String name = "", company = "", content = "", cycle = "", introduction = "";// 基本信息
				String title = "";// 基本信息
				// Everything here is also sent back on save, so the keys must line up with
				// saveRecruitMessage.
				String promise = "";// 承诺
				String recommend_words = "";// 推荐语
				// Price arrives in cents ("分").
				int price = 0, region_id = 0, same_time_stu_num = 0;// 标价（单位为分）、地区id、同时带的学徒数
				String tch_way = "";// 教学方法
				String contact = "";// 联系方式
				String tutor_time = "";// 授课时间
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");
						company = jsonObject2.getString("company");
						content = jsonObject2.getString("content");
						cycle = jsonObject2.getString("cycle");
						// The cycle is a number followed by one unit character, so "3月" becomes
						// "3" and "月". An empty cycle makes substring throw
						// StringIndexOutOfBoundsException, which the JSONException catch does not
						// handle.
						String date_number = cycle.substring(0,
								cycle.length() - 1);
						// This local shadows the date_unit field. The switch below reads it, and
						// writes the field through RecruitFragment.this.
						String date_unit = cycle.substring(cycle.length() - 1);
						introduction = jsonObject2.getString("introduction");
						name = jsonObject2.getString("name");
						price = jsonObject2.getInt("price");
						promise = jsonObject2.getString("promise");
						recommend_words = jsonObject2
								.getString("recommend_words");

						// The placeholder "未设置" is kept when the response has no "region" key; the
						// lookup's exception is swallowed.
						city_name = "未设置";
						try {
							city_name = jsonObject2.getString("region");
						} catch (Exception e) {
						}

						region_id = jsonObject2.getInt("region_id");
						same_time_stu_num = jsonObject2
								.getInt("same_time_stu_num");
						tch_way = jsonObject2.getString("tch_way");
						contact = jsonObject2.getString("contact");

						// All saved methods go into coach_wayList first. The finally block moves
						// those that match a default tag out of it.
						String[] way_list = tch_way.split(";");
						List<Object> l_recommend_list = new ArrayList<Object>();
						for (int j = 0; j < way_list.length; j++) {
							l_recommend_list.add(way_list[j]);
						}
						coach_wayList.addAll(l_recommend_list);
						title = jsonObject2.getString("title");
						tutor_time = jsonObject2.getString("tutor_time");
						// A missing or malformed career_direc array is ignored, leaving no
						// direction tags and no direction ids.
						try {
							JSONArray career_direc_array = jsonObject2
									.getJSONArray("career_direc");
							List<Object> career_direc_list = new ArrayList<Object>();
							for (int i = 0; i < career_direc_array.length(); i++) {
								RegionBean regionBean = new RegionBean();
								JSONObject career_direc_object = career_direc_array
										.getJSONObject(i);
								int career_direc_id = career_direc_object
										.getInt("id");
								String career_direc_name = career_direc_object
										.getString("name");
								regionBean.setId(career_direc_id);
								regionBean.setName(career_direc_name);
								career_direc_list.add(regionBean);

								// Ids are collected alongside the beans because the ids are what
								// gets saved.
								coach_directionInt.add(career_direc_id);
							}
							coach_directionList.addAll(career_direc_list);

							addTags(1, coach_directionList);

						} catch (Exception e) {
						}

						Drawable drawable_red = context.getResources()
								.getDrawable(R.drawable.border_btn_red_n);
						Drawable drawable_white = context.getResources()
								.getDrawable(R.drawable.btn_red_border);
						// Restyles the unit buttons to match the loaded unit. A unit other than 月,
						// 周 or 日 leaves the buttons and the field as they were.
						switch (date_unit) {
						case "月":
							month_btn.setTextColor(Color.parseColor("#FFFFFF"));
							week_btn.setTextColor(Color.parseColor("#ce3a46"));
							day_btn.setTextColor(Color.parseColor("#ce3a46"));
							month_btn.setBackground(drawable_red);
							week_btn.setBackground(drawable_white);
							day_btn.setBackground(drawable_white);
							RecruitFragment.this.date_unit = "月";
							break;
						case "周":
							month_btn.setTextColor(Color.parseColor("#ce3a46"));
							week_btn.setTextColor(Color.parseColor("#FFFFFF"));
							day_btn.setTextColor(Color.parseColor("#ce3a46"));
							month_btn.setBackground(drawable_white);
							week_btn.setBackground(drawable_red);
							day_btn.setBackground(drawable_white);
							RecruitFragment.this.date_unit = "周";
							break;
						case "日":
							month_btn.setTextColor(Color.parseColor("#ce3a46"));
							week_btn.setTextColor(Color.parseColor("#ce3a46"));
							day_btn.setTextColor(Color.parseColor("#FFFFFF"));
							month_btn.setBackground(drawable_white);
							week_btn.setBackground(drawable_white);
							day_btn.setBackground(drawable_red);
							RecruitFragment.this.date_unit = "日";
							break;

						}
						show_name_udt.setText(name);
						join_company_udt.setText(company);
						job_udt.setText(title);
						user_region_text.setText(city_name);
						// The region id is stored on the view so that saving posts the loaded
						// region if the user does not pick a new one.
						user_region_text.setId(region_id);
						coach_content_edit.setText(content);
						coach_time_edit.setText(tutor_time);
						coach_cycle_edit.setText(date_number);

						// price / 100 is already integer division, so floor changes nothing. 12345
						// cents gives yuan 123, jiao 4 and fen 5, shown as "123.45".
						int yuan = (int) Math.floor(price / 100);
						int jiao = (int) Math.floor((price - yuan * 100) / 10);
						int fen = (int) Math.floor(price - yuan * 100 - jiao
								* 10);
						coach_money_edit.setText(yuan + "." + jiao + "" + fen);
						coach_count_edit
								.setText(same_time_stu_num + "");
						introduction_edit.setText(recommend_words);
						contact_way_edit.setText(contact);
						coach_acceptance_edit.setText(promise);
						coach_info_edit.setText(introduction);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// 已选的教学方法若在默认标签中，则将默认标签设为选中
					Drawable red_frame_btn = context.getResources()
							.getDrawable(R.drawable.icon_red_frame_btn);
					Drawable drawable_solid_red = context.getResources()
							.getDrawable(R.drawable.icon_solid_red);
					// Each default label that matches a saved method is shown as selected (isClick
					// 1, solid red) and removed from coach_wayList. What remains in the list are
					// the custom tags.
					for (int m = 0; m < default_list.size(); m++) {
						String str = default_list.get(m).toString();
						for (int q = 0; q < coach_wayList.size(); q++) {
							if (str.equals(coach_wayList.get(q).toString())) {
								ChooseTextView chooseTV = (ChooseTextView) default_coach_way
										.getChildAt(m);
								chooseTV.setIsClick(1);
								chooseTV.setBackground(drawable_solid_red);
								chooseTV.setTextColor(Color
										.parseColor("#FFFFFF"));
								coach_wayList.remove(q);
							}
						}
					}
					// Type 2 draws the leftover custom tags.
					addTags(2, coach_wayList);// 添加自定义标签样式
				}

			}
		};
		request.postNoDialog("/tutorTeacher/getApprenticeSettings", map);
	}

	/**
	 * Fetches the default teaching-method labels from tutorConfig and draws them as toggleable
	 * tags. It then calls getMessage whether or not parsing succeeded, which chains the two
	 * requests in order.
	 */
	public void getDefaultTag() {
		Map<String, String> map = new HashMap<String, String>();
		YLRequest request = new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("result");
						String tcG_way_label = jsonObject2
								.getString("tch_way_label");
						// The labels arrive as one ";"-separated string. A trailing ";" adds no
						// empty entry because split drops trailing empty strings.
						String[] way_list = tcG_way_label.split(";");
						for (int i = 0; i < way_list.length; i++) {
							default_list.add(way_list[i]);
						}
						addTags(3, default_list);// 添加默认样式
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getMessage();
			}
		};
		request.postNoDialog("/tutorTeacher/tutorConfig", map);
	}

	/**
	 * Collects the form, shows a progress indicator, rejects the save if any field is empty, and
	 * otherwise posts. On success it closes the hosting activity.
	 */
	public void saveRecruitMessage() {
		final ZProgressHUD progressHUD = new ZProgressHUD(context);
		progressHUD.show();
		String show_name = show_name_udt.getText().toString();
		String company = join_company_udt.getText().toString();
		String title = job_udt.getText().toString();
		// The region id was stored as the view id by the picker or by getMessage.
		int region = user_region_text.getId();
		String price = coach_money_edit.getText().toString();
		// The unit is appended here, so "3" with 月 is sent as "3月", the form getMessage splits
		// back apart.
		String cycle = coach_cycle_edit.getText().toString() + date_unit;
		String same_time_stu_num = coach_count_edit.getText().toString();
		String recommend_words = introduction_edit.getText().toString();
		String content = coach_content_edit.getText().toString();
		String tchWayStr = "";
		// Custom tags come first, then the selected default tags, each followed by ";", for
		// example "A;默认1;". Empty custom entries are skipped.
		for (int i = 0; i < coach_wayList.size(); i++) {
			if (!TextUtils.isEmpty(coach_wayList.get(i).toString())) {
				tchWayStr += (coach_wayList.get(i).toString() + ";");
			}
		}

		for (int j = 0; j < default_coach_way.getChildCount(); j++) {
			ChooseTextView chooseTextView = (ChooseTextView) default_coach_way
					.getChildAt(j);
			if (chooseTextView.getIsClick() == 1) {
				tchWayStr += (chooseTextView.getText().toString() + ";");
			}
		}
		String tutor_time = coach_time_edit.getText().toString();
		String contact = contact_way_edit.getText().toString();
		String promise = coach_acceptance_edit.getText().toString();
		String introduction = coach_info_edit.getText().toString();
		// Every field, at least one direction id and at least one teaching method are required. On
		// failure the progress indicator is dismissed before the dialog so the two do not overlap.
		if (TextUtils.isEmpty(show_name) || TextUtils.isEmpty(company)
				|| TextUtils.isEmpty(title) || TextUtils.isEmpty(price)
				|| TextUtils.isEmpty(cycle)
				|| TextUtils.isEmpty(same_time_stu_num)
				|| TextUtils.isEmpty(recommend_words)
				|| (coach_directionInt.size() == 0)
				|| TextUtils.isEmpty(content) || TextUtils.isEmpty(tchWayStr)
				|| TextUtils.isEmpty(tutor_time) || TextUtils.isEmpty(contact)
				|| TextUtils.isEmpty(promise) || TextUtils.isEmpty(introduction)) {
			progressHUD.dismiss();
			UIDialog.Builder builder = new UIDialog.Builder(context);
			builder.setTitle("保存失败，招徒信息保存不完整");
			builder.setNegativeButton("确定", null);
			builder.create().show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", show_name);
		map.put("company", company);
		map.put("title", title);
		map.put("regionId", region + "");
		// Yuan is converted to integer cents; "123.45" becomes 12345. Math.round absorbs float
		// error in the product instead of truncating it. The money watcher keeps this text in a
		// parseable "digits.dd" form.
		map.put("price", Math.round(Float.parseFloat(price) * 100) + "");
		map.put("cycle", cycle);
		map.put("sameTimeStuNum", same_time_stu_num);
		map.put("recommendWords", recommend_words);
		// Serialized as a JSON array of ids, such as [3,7].
		map.put("careerDirec", JSON.toJSONString(coach_directionInt));
		map.put("content", content);
		map.put("tchWay", tchWayStr);
		map.put("tutorTime", tutor_time);
		map.put("contact", contact);
		map.put("promise", promise);
		map.put("introduction", introduction);
		YLRequest request = new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				if (progressHUD.isShowing()) {
					progressHUD.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						UIToast.show(context, "保存成功");
						// On success the whole activity is closed, not just this fragment.
						getActivity().finish();
					} else {
						UIToast.show(context, "保存失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		request.postNoDialog("/tutorTeacher/apprenticeSettings", map);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addTags(int type, List<Object> list) {
		if (type == 1) {
			FlowLayout main_flowLayout = coach_direction;
			RegionBean regionBean;
			TextView childtv;
			regionBean = new RegionBean();
			for (int i = 0; i < list.size(); i++) {
				regionBean = (RegionBean) list.get(i);
				childtv = (TextView) LayoutInflater.from(context).inflate(
						R.layout.view_tag_tv, null);
				childtv.setText(regionBean.getName());
				main_flowLayout.setHorizontalSpacing(20);
				main_flowLayout.setVerticalSpacing(10);
				main_flowLayout.addView(childtv);
			}
		} else if (type == 2) {
			FlowLayout main_flowLayout = coach_way;
			String string;
			ChooseTextView childtv;
			for (int i = 0; i < list.size(); i++) {
				string = (String) list.get(i);
				childtv = (ChooseTextView) LayoutInflater.from(context).inflate(
						R.layout.view_choose_tag_tv, null);
				Drawable drawable_solid_red = context.getResources()
						.getDrawable(R.drawable.icon_solid_red);
				childtv.setText(string);
				// Custom tags are always marked selected.
				childtv.setIsClick(1);
				childtv.setTextColor(Color.parseColor("#FFFFFF"));
				childtv.setBackground(drawable_solid_red);
				main_flowLayout.setHorizontalSpacing(20);
				main_flowLayout.setVerticalSpacing(10);
				main_flowLayout.addView(childtv);
			}
		} else {
			FlowLayout main_flowLayout = default_coach_way;
			String string;
			final Drawable drawable_solid_red = context.getResources()
					.getDrawable(R.drawable.icon_solid_red);
			final Drawable red_frame_btn = context.getResources().getDrawable(
					R.drawable.icon_red_frame_btn);
			for (int i = 0; i < list.size(); i++) {
				final ChooseTextView childtv = (ChooseTextView) LayoutInflater.from(context)
						.inflate(R.layout.view_choose_tag_tv, null);
				// Each default tag's id is its list index, and its position in the row must match
				// default_list for getMessage to find it by index.
				childtv.setId(i);
				string = list.get(i).toString();
				childtv.setText(string);
				childtv.setBackground(red_frame_btn);
				childtv.setIsClick(0);
				childtv.setOnClickListener(new View.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onClick(View v) {
						// Tapping flips between unselected (framed, red text, isClick 0) and
						// selected (solid, white text, isClick 1). saveRecruitMessage reads
						// isClick to decide which defaults are included.
						if (childtv.getIsClick() == 1) {
							childtv.setBackground(red_frame_btn);
							childtv.setTextColor(Color.parseColor("#ce3a46"));
							childtv.setIsClick(0);
						} else {
							childtv.setBackground(drawable_solid_red);
							childtv.setTextColor(Color.parseColor("#FFFFFF"));
							childtv.setIsClick(1);
						}
					}
				});
				main_flowLayout.setHorizontalSpacing(20);
				main_flowLayout.setVerticalSpacing(10);
				main_flowLayout.addView(childtv);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		RegionBean regionBean;
		// Only a reply from the direction picker with result code 11 is handled.
		if ((requestCode == RECRUIT_CODE) && (resultCode == 11)) {
			coach_direction = (FlowLayout) rootView
					.findViewById(R.id.coach_direction_tag);
			// The old tags, beans and ids are cleared before the returned list is applied.
			coach_direction.removeAllViewsInLayout();
			coach_directionList.clear();
			coach_directionInt.clear();

			// The list is replaced by the returned "TagArray" of RegionBean, and the ids are
			// rebuilt from it in the same order.
			coach_directionList = (ArrayList) data
					.getSerializableExtra("TagArray");
			if (coach_directionList.size() != 0) {
				addTags(1, coach_directionList);
				regionBean = new RegionBean();
				for (int i = 0; i < coach_directionList.size(); i++) {
					regionBean = (RegionBean) coach_directionList.get(i);
					coach_directionInt.add(regionBean.getId());
				}
			} else {
				coach_direction.removeAllViewsInLayout();
			}
		}

	}

	/**
	 * Updates only the region label text from the "location" extra. The view id, and therefore the
	 * saved region id, stays unchanged.
	 */
	public class MyReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			user_region_text.setText(intent.getStringExtra("location"));
		}
	}

	/**
	 * Unregisters the receiver registered in initView.
	 */
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

}
