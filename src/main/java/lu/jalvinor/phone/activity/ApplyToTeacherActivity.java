/*
 * Runs the form for applying to become a tutor, with real name, phone, an introduction limited to
 * 200 characters and a card photo. Submitting checks the phone locally and then asks
 * /tutor/isPhoneApplyfor whether it is already in use. Only after that does saveApply post the
 * form to /tutor/apply. Picking a photo goes through PhotoSelectActivity and uploadHeader, which
 * keeps the returned URL in card_url for the later submission. An accepted submission stores
 * isApply in the applyTeacher preferences, and initView reads that flag to show the submitted
 * layout instead of the form on later visits.
 */
package lu.jalvinor.phone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.scrollview.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyToTeacherActivity extends BaseActivity{
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int CODE_GET_PHOTO = 1; // 访问相册
	private RelativeLayout apply_from,apply_layout; // 申请表单，提交成功
	private ObservableScrollView observableScrollView;
	private EditText realname_edit,phone_edit,user_info_edit; // 真实姓名 手机号码 个人简介
	private ImageView card_img; // 名片
	private Button photograph_btn, right_btn; // 添加照片 分享
	private TextView message_count_remain; // 剩余字数
	/**
	 * Spinner for the card upload, created anew on each uploadHeader call; progressHUD is the
	 * separate spinner for submission.
	 */
	private ZProgressHUD progress;
	/**
	 * Set only from the /tutor/uploadCard response and sent as cardUrl by saveApply; it stays null
	 * until a card upload succeeds.
	 */
	private String card_url;
	private ZProgressHUD progressHUD;
	/**
	 * Read in the submit case and reused by saveApply, so saveApply depends on that case having
	 * run first.
	 */
	private String phone;

	@Override
	protected int setContentView() {
		return R.layout.activity_apply_to_teacher;
	}

	@Override
	protected String setTitle() {

		return "申请成为导师";
	}

	@Override
	protected void findView() {
		observableScrollView = (ObservableScrollView)findViewById(R.id.view_scrollview);
		realname_edit = (EditText)findViewById(R.id.realname_edit);
		phone_edit = (EditText)findViewById(R.id.phone_edit);
		user_info_edit = (EditText)findViewById(R.id.user_info_edit);
		card_img = (ImageView)findViewById(R.id.card_img);
		message_count_remain = (TextView)findViewById(R.id.message_count_remain);
		apply_from = (RelativeLayout)findViewById(R.id.apply_to_teacher_from);
		apply_layout = (RelativeLayout)findViewById(R.id.apply_to_teacher_layout);
		right_btn = (Button) findViewById(R.id.right_button);
	}

	@Override
	protected void initView() {
		SharedPreferences sp=getSharedPreferences("applyTeacher", MODE_PRIVATE);
		// Any non-empty value means an application was already accepted; saveApply writes "1"
		// after the server returns code 1.
		String isApply = sp.getString("isApply", "");
		if(TextUtils.isEmpty(isApply)){
			apply_from.setVisibility(View.VISIBLE);
			apply_layout.setVisibility(View.GONE);
		}else{
			apply_from.setVisibility(View.GONE);
			apply_layout.setVisibility(View.VISIBLE);
		}
		right_btn.setText("分享");
		progressHUD = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {
		EditUtils.editChange(user_info_edit, message_count_remain, 200); //自我介绍内容监听
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button: // 返回
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);//动画效果
			break;
		case R.id.photograph_btn: // 得到图片
			Intent intent = new Intent(context,PhotoSelectActivity.class);
			startActivityForResult(intent, CODE_GET_PHOTO);
			break;
		case R.id.apply_to_teacher_btn: // 滚动到底部
			observableScrollView.fullScroll(View.FOCUS_DOWN);
			break;
		case R.id.submit_btn: // 提交
			// Each failed check dismisses progressHUD, in case it is still showing from an earlier
			// attempt, and leaves the switch without sending a request.
			phone = phone_edit.getText().toString();
			if (TextUtils.isEmpty(phone)){
				UIToast.showCentral(context,"手机号不能为空");
				if(progressHUD.isShowing())
					progressHUD.dismiss();
				break;
			}
			String telRegex = "[1][3578]\\d{9}"; // "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位
			if (!phone.matches(telRegex)){
				UIToast.showCentral(context,"手机号格式不正确");
				if(progressHUD.isShowing())
					progressHUD.dismiss();
				break;
			}
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("param", phone);
			// The duplicate check runs without a dialog; if code is not 1 or parsing fails,
			// nothing is shown and saveApply is never called.
			new YLRequest(context){
				@Override
				public void onFinish(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getInt("code") == 1){
							// Status "n" means the number is already registered; any other status
							// goes on to the real submission.
							if(jsonObject.getString("status").equals("n")){
								UIToast.showCentral(context, "手机号已存在");
							}else{
								saveApply();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.postNoDialog("/tutor/isPhoneApplyfor", map1);
			break;
		default:
			break;
		}
	}
	
	public void saveApply(){
		// Shown before validation, so the else branch for incomplete input has to dismiss it
		// again.
		if(!progressHUD.isShowing())
			progressHUD.show();
		final String realName = realname_edit.getText().toString();
		String info = user_info_edit.getText().toString();
		if(!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(info)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", realName);  
			map.put("phone", phone);
			map.put("introduction", info);
			map.put("cardUrl", card_url);
			map.put("applySource", "1");
			new YLRequest(context) {
				@Override
				public void onFinish(String result) {
					progressHUD.dismiss();
					try {
						JSONObject json = new JSONObject(result);
						// Code 0 is a failure and 1 means accepted and awaiting review; any other
						// code is shown as already approved, with a prompt to log in again.
						int code = json.getInt("code");
						if(code==0){
							final UIDialog.Builder builder=new UIDialog.Builder(context);  
							builder.setMessage("申请失败");
							builder.setPositiveButton("确定",  
									new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();  
										}  
							});  
							builder.create().show();
						}else if(code==1){
							final UIDialog.Builder builder=new UIDialog.Builder(context);  
							builder.setMessage("提交成功，请等待审核");
							builder.setPositiveButton("确定",  
									new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog, int which) {  
											// The flag is saved and the form swapped for the
											// submitted layout only inside this confirm handler,
											// not when the response arrives.
											SharedPreferences sp=getSharedPreferences("applyTeacher", MODE_PRIVATE);
											SharedPreferences.Editor editor =  sp.edit();
											editor.putString("isApply", "1"); //审核
											editor.commit();
											apply_from.setVisibility(View.GONE);
											apply_layout.setVisibility(View.VISIBLE);
											dialog.dismiss();  
										}  
							});  
							builder.create().show();
						}else{
							final UIDialog.Builder builder=new UIDialog.Builder(context);  
							builder.setMessage("审核已通过，请重新登录");
							builder.setPositiveButton("确定",  
									new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();  
										}  
							});  
							builder.create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.postNoDialog("/tutor/apply", map);
		}else{
			UIToast.show(context,"提交失败，填写不完整");
			if(progressHUD.isShowing())
				progressHUD.dismiss();
		}
	}

	public void uploadHeader(final String url){
		Map<String, String> map = new HashMap<String, String>();
		map.put("avatar_url", url);
		progress = new ZProgressHUD(context);
		progress.show();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					// An empty response counts as a failed upload; a missing result or url field
					// throws into the catch, which reports a parse error.
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject= new JSONObject(result);
						if(jsonObject != null){
							JSONObject resultObj = jsonObject.getJSONObject("result");
							card_url = resultObj.getString("url");
							UIToast.show(context, "上传成功");
							onResume();
						}else{
							UIToast.show(context, "服务器数据错误");
						}
					}else{
						UIToast.show(context, "上传失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIToast.show(context, "解析错误");
				}finally{
					// Runs on every path, so the upload spinner is always closed.
					progress.dismiss();
				}
			}
		}.postFile("/tutor/uploadCard", null, map);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK returns without touching the card image.
		if (resultCode == RESULT_OK) {// 是否选择，没选择就不会继续
			switch (requestCode) {
				case CODE_GET_PHOTO:
					// The picker returns a file path in the uri extra; the file is shown and
					// uploaded only if it decodes to a bitmap.
					Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("uri"));
					if(bitmap != null){
						card_img.setImageBitmap(bitmap);
						uploadHeader(data.getStringExtra("uri"));
					}
					break;
			}
		}
	}
	
	private void showShare(){
		// The SDK is initialised on every share, before the OnekeyShare panel is built.
		ShareSDK.initSDK(this);  
		OnekeyShare oks = new OnekeyShare();  
		oks.disableSSOWhenAuthorize();
		// The title joins the trimmed first phrase, a " | " separator and the second phrase into
		// one string.
		String titles = "招募互联网精英 ". trim(); 
		titles += " | ";
		titles += "来示例学堂做导师，培养自己的得意门生";
        oks.setTitle(titles);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://m.academy.example/promote/applyfor.html");
        // text是分享文本，所有平台都需要这个字段
        String texts = "示例学堂招募互联网领域精英，做导师带学徒。传递经验获得成就感的同时，您还可以建立个人品牌，结交新朋友……";
        oks.setText(texts);

        // imageUrl是分享图片的网络地址
        oks.setImageUrl(YLRequest.getHost() + "/picture/corporation/logo/icon_share.png");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://m.academy.example/promote/applyfor.html");
     // comment是我对这条分享的评论，仅在人人网和QQ空间使用 
        oks.setComment("评论");  
     // site是分享此内容的网站名称，仅在QQ空间使用  
        oks.setSite("示例学堂");  
     // siteUrl是分享此内容的网站地址，仅在QQ空间使用  
        oks.setSiteUrl("http://m.academy.example");  
        // 启动分享GUI  
        oks.show(this);  
	}
	
	@Override
	public void onBackPressed() {
		// Adds the same slide-out animation that the left_button case in onClick uses.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);//动画效果
	}

}
