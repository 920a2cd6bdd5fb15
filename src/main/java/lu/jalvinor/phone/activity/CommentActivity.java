/*
 * Lets the user rate and comment on a course whose id arrives in the intent, alongside an existing
 * score (isCom). When a score already exists, the editable rating bar is hidden and a read-only
 * bar shows that score instead. Submitting checks that the text and a rating are present, then
 * shows the progress HUD. It posts the score only if none existed, then posts the comment. Both
 * requests are sent back to back without waiting on each other, and only the comment's reply
 * dismisses the HUD, shows the result and may close the screen.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.view.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private RatingBar ratingbar;
	private RatingBar ratingbar_b;

	private EditText content_et;
	private TextView comment_tag;
	private TextView content_num;
	private SwitchButton switch_cry;
	private ImageButton leftBtn;
	private Button rightBtn;

	/**
	 * Existing score in half-star units, 0 meaning not yet scored; for example 7 is displayed as
	 * 3.5 stars.
	 */
	private int isCom = 0;
	private int crsId = 0;
	private ZProgressHUD progressHUD;

	@Override
	protected int setContentView() {
		return R.layout.activity_comment;
	}

	@Override
	protected String setTitle() {
		return "评论课程";
	}

	@Override
	protected void findView() {
		leftBtn = (ImageButton) findViewById(R.id.left_button);
		rightBtn = (Button) findViewById(R.id.right_button);
		switch_cry = (SwitchButton) findViewById(R.id.switch_cry);
		comment_tag = (TextView) findViewById(R.id.comment_tag);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		ratingbar_b = (RatingBar) findViewById(R.id.ratingbar_b);
		content_et = (EditText) findViewById(R.id.content_et);
		content_num = (TextView) findViewById(R.id.content_num);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void initView() {
		leftBtn.setImageResource(R.drawable.icon_close_x_n);

		rightBtn.setText("提交");

		Intent intent = getIntent();
		isCom = intent.getIntExtra("isCom", 0);
		crsId = intent.getIntExtra("crsId", 0);

		// Both bars get the score so the check in the submit handler passes for an already-scored
		// course even though the editable bar is hidden.
		if (isCom != 0) {
			comment_tag.setText("已评分");

			// Going through String.valueOf and parseFloat yields the same value as a plain float
			// conversion; 7 becomes 7.0f, then 3.5 stars.
			ratingbar.setRating(Float
					.parseFloat(String.valueOf(isCom))
					/ 2);
			ratingbar.setEnabled(false);
			ratingbar.setVisibility(View.GONE);

			ratingbar_b.setRating(Float.parseFloat(String.valueOf(isCom)) / 2);
			ratingbar_b.setIsIndicator(true);
			ratingbar_b.setVisibility(View.VISIBLE);

		}
		switch_cry.setChecked(false);
		progressHUD = new ZProgressHUD(context);
		EditUtils.editChange(content_et, content_num, 140);
	}

	@Override
	protected void setListener() {
		leftBtn.setOnClickListener(listener);
		rightBtn.setOnClickListener(listener);
	}

	/**
	 * Left empty; the two title buttons are wired to the listener field in setListener instead.
	 */
	@Override
	public void onClick(View v) {
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			case R.id.right_button:
				String content = content_et.getText().toString();
				if (TextUtils.isEmpty(content)) {
					UIToast.showCentral(context, "评论内容不能为空");
					break;
				}
				if (ratingbar.getRating() == 0 && ratingbar_b.getRating() == 0) {
					UIToast.showCentral(context, "评星不能为空");
					break;
				}
				// The guard keeps a second tap, made while requests are in flight, from showing
				// the HUD again.
				if(!progressHUD.isShowing()){
					progressHUD.show();
				}
				// Skipping the score request for a course that already has a score means only the
				// comment is sent; ratingbar's value is never posted in that case.
				if (isCom == 0) {
					saveScore();
				}
				saveCom();
				break;
			}
		}

	};

	private void saveCom() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("crsId", crsId + "");
		map.put("commentText", content_et.getText().toString());
		// The switch is forced off in initView, so flag is "0" unless the user turns it on.
		if (switch_cry.isChecked()) {
			map.put("flag", "1");
		} else {
			map.put("flag", "0");
		}
		map.put("avatar", LoginKeeper.getMember().getAvatar_url());
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				if(progressHUD.isShowing()){
					progressHUD.dismiss();
				}
				try {
					JSONObject re = new JSONObject(result);
					int rCode = re.getInt("code");
					// Code 0 is failure and 2 asks for a new login; any other code counts as
					// success and closes the screen.
					if (rCode == 0) {
						UIToast.showCentral(context, "评论失败");
					} else if(rCode == 2){
						UIToast.showCentral(context, "请重新登录");
					}else{
						UIToast.showCentral(context, "评论成功");
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/course/setAppCrsComment", map);
	}

	private void saveScore() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("crsId", crsId + "");
		// Stars are doubled before the cast, so 3.5 stars sends 7.
		map.put("score", (int)(ratingbar.getRating() * 2) + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject re = new JSONObject(result);
					re.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/course/setCrsScore", map);
	}

	@Override
	public void finish() {
		super.finish();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(content_et.getApplicationWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);  
		}
		overridePendingTransition(0, R.anim.out_from_bottom);
	}

}
