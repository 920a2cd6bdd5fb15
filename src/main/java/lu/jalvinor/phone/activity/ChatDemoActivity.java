/*
 * A demo chat screen that connects with a fixed test identity and sends typed text. initView
 * starts a Chat with this activity as its callback. onConnect marks the link up and joins the
 * room, the send button only sends while connected, and onDestroy disconnects.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.chat.Chat;
import lu.jalvinor.phone.chat.ChatCallbackAdapter;
import lu.jalvinor.phone.chat.io.SocketIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDemoActivity extends BaseActivity implements ChatCallbackAdapter{
	private EditText chat_msg;
	private Button chat_btn;
	private ListView msg_list;
	private String activityId;
	private String uid;
	private String nickname;
	private String avatar;
	
	private SocketIO socket;
	private Chat chat;
	
	/**
	 * Set in onConnect and cleared in onDisconnect; sending is allowed only while it is true.
	 */
	private boolean isConnect = false;
	@Override
	protected int setContentView() {
		return R.layout.activity_chat_demo;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		chat_msg = (EditText) findViewById(R.id.chat_msg);
		chat_btn = (Button) findViewById(R.id.chat_btn);
		msg_list = (ListView) findViewById(R.id.msg_list);
	}

	@Override
	protected void initView() {
		// A fixed test identity that onConnect passes to join.
		nickname = "测试用户";
		activityId = "111111111";
		avatar = "/";
		uid = "222";
		
		chat = new Chat(this);
		chat.start();
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Leaving the screen closes the chat connection, so the server drops this member from the room.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chat.disconnect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_btn:
			// While not connected, a tap does nothing and the typed text stays in the box.
			if(isConnect){
				String msg = chat_msg.getText().toString();
				chat.sendMessage(msg);
			}
			break;
		}
	}

	@Override
	public void callback(JSONArray data) throws JSONException {
	}

	@Override
	public void on(String event, JSONObject data) {
		if(event.equals("join")){
			
		}
		
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onMessage(JSONObject json) {
	}

	@Override
	public void onConnect() {
		isConnect = true;
		// The join runs each time onConnect is called, so every connection joins with the same
		// identity.
		chat.join(nickname, activityId, avatar, uid);
	}

	@Override
	public void onDisconnect() {
		isConnect = false;
	}

	@Override
	public void onConnectFailure() {
	}

}
