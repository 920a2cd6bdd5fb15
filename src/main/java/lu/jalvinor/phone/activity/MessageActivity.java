/*
 * Lists the stored push messages from MessageUtil, shows an empty view when there are none, and
 * then resets the unread count.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.MessageAdapter;
import lu.jalvinor.phone.bean.MessageBean;
import lu.jalvinor.phone.util.MessageUtil;

/**
 * 消息：推送收到的消息，新的在前。打开后未读数清零。
 */
public class MessageActivity extends BaseActivity {

    private ListView listView;
    private View emptyView;

    @Override
    protected int setContentView() {
        return R.layout.activity_message;
    }

    @Override
    protected String setTitle() {
        return "消息";
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.message_list);
        emptyView = findViewById(R.id.message_empty);
    }

    @Override
    protected void initView() {
        List<MessageBean> list = MessageUtil.getMessages(context);
        // This is set before the adapter, so a list with no messages shows emptyView in place of
        // rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new MessageAdapter(context, list));
        // Clearing comes after the list for this screen has been read.
        MessageUtil.clearMsgCount(context);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_button) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
