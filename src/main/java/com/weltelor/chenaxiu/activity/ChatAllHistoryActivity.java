/*
 * Lists every chat conversation that has messages, with the newest last message first, and opens
 * ChatActivity for the tapped one. refresh rebuilds the list from the chat SDK on each resume and
 * whenever a chat event is posted. Names, avatars and the call flag come from ChatUser rows in the
 * local database, looked up by IM username each time a row is bound.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseChenaxiuAdapter;
import com.weltelor.chenaxiu.help.BitmapHelp;
import com.weltelor.chenaxiu.model.ChatUser;
import com.weltelor.chenaxiu.utils.HXCommonUtils;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 聊天记录：所有会话，最新的在前
 */
@ContentView(R.layout.activity_conversation_history)
public class ChatAllHistoryActivity extends BaseActivity {

	@ViewInject(R.id.message_title)
	private TextView message_title;
	@ViewInject(R.id.list)
	private ListView listView;

	private ChatHistoryAdapter adapter;
	private DbUtils db;
	private BitmapHelp bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message_title.setText("聊天记录");
		db = DbUtils.create(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this, true, false);

		adapter = new ChatHistoryAdapter(new ArrayList<EMConversation>(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = (EMConversation) adapter.getItem(position);
				Intent intent = new Intent(ChatAllHistoryActivity.this, ChatActivity.class);
				intent.putExtra("userId", conversation.getUserName());
				ChatUser chatUser = findChatUser(conversation.getUserName());
				// isTech comes only from a stored phone number: any ChatUser with a non-empty
				// phone is treated as a technician, and this is what lets ChatActivity show the
				// call button.
				intent.putExtra("isTech", chatUser != null && !StringUtils.isEmpty(chatUser.getPhone()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onEventMainThread(PostedEvent event) {
		super.onEventMainThread(event);
		// Only events tagged chat trigger a reload; other events get only the base class handling
		// above.
		if (event.getEvent("chat")) {
			refresh();
		}
	}

	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}

	/**
	 * 重新读取有消息的会话，按最后一条消息时间倒序
	 */
	private void refresh() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Empty conversations are skipped, because both the sort and the rows read the last
			// message.
			if (conversation.getMsgCount() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				// Sorts in descending order. Last-message times 1000 and 2000 compare to 1, so the
				// 2000 conversation comes first. The explicit comparison avoids casting a long
				// difference to int, which could overflow.
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		// Each refresh hands the adapter a new list object, and notifyDataSetChanged then redraws
		// every row.
		adapter.setList(conversations);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 本地保存的聊天对象（昵称、头像；技师有电话），没有时为 null
	 */
	private ChatUser findChatUser(String username) {
		try {
			// The query runs on the calling thread, and createView calls this for every bound row.
			return db.findFirst(Selector.from(ChatUser.class).where("imUser", "=", username));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	private class ChatHistoryAdapter extends BaseChenaxiuAdapter<EMConversation> {

		public ChatHistoryAdapter(List<EMConversation> list, Context context) {
			super(list, context);
		}

		@Override
		public View createView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				// Inflating with parent and false takes the list's layout params without attaching
				// the row; the adapter returns the row itself.
				view = inflater.inflate(R.layout.row_chat_history, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			EMConversation conversation = list.get(position);
			String username = conversation.getUserName();
			// Looking the user up at bind time means rows pick up nickname or avatar changes saved
			// since the last refresh.
			ChatUser chatUser = findChatUser(username);
			if (chatUser != null && !StringUtils.isEmpty(chatUser.getNickName())) {
				holder.name.setText(chatUser.getNickName());
			} else {
				holder.name.setText(username);
			}
			if (chatUser != null && !StringUtils.isEmpty(chatUser.getAvatar())) {
				bitmapUtils.display(holder.avatar, chatUser.getAvatar());
			} else {
				holder.avatar.setImageResource(R.drawable.default_avatar);
			}

			int unread = conversation.getUnreadMsgCount();
			// With zero unread, the badge is INVISIBLE rather than GONE, so it still takes its
			// space and the row layout does not shift.
			if (unread > 0) {
				holder.unread_msg_number.setText(String.valueOf(unread));
				holder.unread_msg_number.setVisibility(View.VISIBLE);
			} else {
				holder.unread_msg_number.setVisibility(View.INVISIBLE);
			}

			EMMessage lastMessage = conversation.getLastMessage();
			holder.message.setText(HXCommonUtils.getMessageDigest(lastMessage, context));
			holder.time.setText(StringUtils.friendly_time(new Date(lastMessage.getMsgTime())));
			return view;
		}
	}

	public static class ViewHolder {
		@ViewInject(R.id.avatar)
		private ImageView avatar;
		@ViewInject(R.id.name)
		private TextView name;
		@ViewInject(R.id.unread_msg_number)
		private TextView unread_msg_number;
		@ViewInject(R.id.message)
		private TextView message;
		@ViewInject(R.id.time)
		private TextView time;
	}
}
