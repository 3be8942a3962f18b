/*
 * Shows a one-to-one chat with the user passed as the userId extra. On create it looks up the
 * locally stored ChatUser for the title, avatar and call button, binds the SDK conversation to a
 * list adapter, and registers a prioritized receiver for new messages. refresh rebuilds the list
 * from the conversation, clears the unread count and scrolls to the end. It runs on create, on
 * resume, after each send callback, and when a message from this user arrives. activityInstance
 * exposes the chat screen statically.
 */
package com.weltelor.chenaxiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.ChatUser;
import com.weltelor.chenaxiu.utils.HXCommonUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面：与一个门店或技师的单聊
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

	// 两条消息相隔超过5分钟时显示时间
	private static final long TIMESTAMP_INTERVAL = 5 * 60 * 1000;

	/**
	 * Cleared in onDestroy only while it still points at this instance, so an older screen
	 * finishing after a newer one has opened does not wipe the newer reference.
	 */
	public static ChatActivity activityInstance = null;

	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.imgBtn_call)
	private ImageButton imgBtn_call;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.et_sendmessage)
	private EditText et_sendmessage;

	private String toChatUsername;
	private ChatUser chatUser;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private BitmapHelp bitmapUtils;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		bitmapUtils = BitmapHelp.getBitmapUtils(this, true, false);

		toChatUsername = getIntent().getStringExtra("userId");
		boolean isTech = getIntent().getBooleanExtra("isTech", false);
		try {
			// If the query throws, chatUser stays null; the title then falls back to the raw
			// username and the call button is hidden.
			chatUser = DbUtils.create(this).findFirst(Selector.from(ChatUser.class).where("imUser", "=", toChatUsername));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (chatUser != null && !StringUtils.isEmpty(chatUser.getNickName())) {
			name.setText(chatUser.getNickName());
		} else {
			name.setText(toChatUsername);
		}
		// 技师可以直接拨打电话
		if (isTech && chatUser != null && !StringUtils.isEmpty(chatUser.getPhone())) {
			imgBtn_call.setVisibility(View.VISIBLE);
		} else {
			imgBtn_call.setVisibility(View.GONE);
		}

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(new ArrayList<EMMessage>(), this);
		listView.setAdapter(adapter);
		refresh();

		// 注册接收消息的广播，优先级高于主页面，收到当前聊天对象的消息时在此显示
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// abortBroadcast in the receiver only takes effect on an ordered broadcast, and there
		// receivers below priority 5 never get the messages from this user.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reassigned on every resume so the field points at whichever chat screen is in front.
		activityInstance = this;
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
		unregisterReceiver(receiver);
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * 刷新消息列表并清除未读数
	 */
	private void refresh() {
		conversation.resetUnreadMsgCount();
		// The adapter gets a fresh copy of the conversation's messages, so later changes show only
		// on the next refresh.
		adapter.setList(new ArrayList<EMMessage>(conversation.getAllMessages()));
		adapter.notifyDataSetChanged();
		if (adapter.getCount() > 0) {
			// Selecting the last index keeps the newest message in view.
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.imgBtn_call)
	public void call(View view) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + chatUser.getPhone()));
		startActivity(intent);
	}

	/**
	 * 发送文本消息
	 */
	@OnClick(R.id.btn_send)
	public void send(View view) {
		String content = et_sendmessage.getText().toString();
		// Whitespace-only input is ignored, but non-blank text is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The sender's stored nickname travels as a message attribute, and is empty when none is
		// stored.
		message.setAttribute("nickname", (String) spUtils.get("user_nickname", ""));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The callback is not assumed to run on the UI thread, so the refresh is posted to
				// it.
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						// Refreshes even on failure, so the list still matches the conversation's
						// current state.
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input box is cleared as soon as sending starts, without waiting for the result.
		et_sendmessage.setText("");
	}

	/**
	 * 新消息接收器：当前聊天对象的消息在此显示并拦截广播，其他消息交给主页面提示
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// Messages from other users return without aborting, so the broadcast carries on to
			// lower-priority receivers.
			if (!toChatUsername.equals(from)) {
				return;
			}
			refresh();
			abortBroadcast();
		}
	}

	private class MessageAdapter extends BaseChenaxiuAdapter<EMMessage> {

		public MessageAdapter(List<EMMessage> list, Context context) {
			super(list, context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Sent messages use type 0 and received ones type 1, matching the two row layouts. A
			// recycled view therefore always has the layout its message needs.
			return list.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View createView(int position, View view, ViewGroup parent) {
			EMMessage message = list.get(position);
			ViewHolder holder;
			if (view == null) {
				if (message.direct == EMMessage.Direct.SEND) {
					view = inflater.inflate(R.layout.row_sent_message, null);
				} else {
					view = inflater.inflate(R.layout.row_received_message, null);
				}
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_chatcontent.setText(HXCommonUtils.getMessageDigest(message, context));

			// Example: messages at 10:00 and 10:06 are 6 minutes apart, which is over the 5-minute
			// interval, so the second message shows a timestamp; a message at 10:03 would hide it.
			// The first row always shows one.
			if (position == 0 || message.getMsgTime() - list.get(position - 1).getMsgTime() > TIMESTAMP_INTERVAL) {
				holder.timestamp.setText(StringUtils.friendly_time(new Date(message.getMsgTime())));
				holder.timestamp.setVisibility(View.VISIBLE);
			} else {
				holder.timestamp.setVisibility(View.GONE);
			}

			// 对方头像
			if (message.direct == EMMessage.Direct.RECEIVE) {
				if (chatUser != null && !StringUtils.isEmpty(chatUser.getAvatar())) {
					bitmapUtils.display(holder.iv_userhead, chatUser.getAvatar());
				} else {
					holder.iv_userhead.setImageResource(R.drawable.default_avatar);
				}
			}
			return view;
		}
	}

	public static class ViewHolder {
		@ViewInject(R.id.timestamp)
		private TextView timestamp;
		@ViewInject(R.id.iv_userhead)
		private ImageView iv_userhead;
		@ViewInject(R.id.tv_chatcontent)
		private TextView tv_chatcontent;
	}
}
