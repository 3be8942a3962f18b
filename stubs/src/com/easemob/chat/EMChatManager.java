/*
 * Stand-in for the Easemob chat SDK 2.x EMChatManager (a sign-in and
 * messaging service). There is no chat server: login succeeds for any
 * non-empty user and password, and each user's conversations are kept in
 * memory for the life of the process (EMChat.init, run once per process,
 * starts them empty). Callbacks are called directly on the
 * caller's thread (the real SDK calls them on a background thread).
 * Messages from a peer arrive only through receiveMessage, the stand-in's
 * way in for tests.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** The SDK's error code for a wrong user name or password. */
	private static final int INVALID_PASSWORD_USERNAME = -1005;
	/** The stand-in's error code for a message sent with nobody logged in. */
	private static final int NOT_LOGGED_IN = -1;

	private static final EMChatManager instance = new EMChatManager();

	/** Conversations by user, then by peer. */
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Logs in: any non-empty user and password succeed; then onSuccess, then
	 * onConnected of every connection listener. Otherwise onError(-1005, ...).
	 */
	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			callback.onError(INVALID_PASSWORD_USERNAME, "invalid user or password");
			return;
		}
		synchronized (this) {
			currentUser = user;
		}
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	/** Logs out; the user's conversations stay on the phone for the next login. */
	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The current user's conversations by peer (the live table). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		String user = currentUser != null ? currentUser : "";
		Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			conversationsByUser.put(user, conversations);
		}
		return conversations;
	}

	/** The conversation with the peer, made empty if there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		Hashtable<String, EMConversation> conversations = getAllConversations();
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Stores the message in the conversation with msg.getTo(), then calls onSuccess; with nobody logged in, onError. */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		if (getCurrentUser() == null) {
			callback.onError(NOT_LOGGED_IN, "not logged in");
			return;
		}
		getConversation(msg.getTo()).addMessage(msg);
		callback.onSuccess();
	}

	/** A message of any of the current user's conversations, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** The conversations are always in memory: nothing to load. */
	public void loadAllConversations() {
	}

	/** Nicknames are shown by the chat server to other users; there is none here, so this only succeeds. */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	/** The real SDK clears its notification count here; the stand-in posts no notifications. */
	public void activityResumed() {
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + EMChat.getInstance().getAppContext().getPackageName();
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg." + EMChat.getInstance().getAppContext().getPackageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + EMChat.getInstance().getAppContext().getPackageName();
	}

	/**
	 * Stand-in only (not in the real SDK): a text message from a peer
	 * arrives. It is stored, unread, in the peer's conversation, and the
	 * new-message broadcast (getNewMessageBroadcastAction()) is sent as an
	 * ordered broadcast to the app, with the extras "from" (the peer) and
	 * "msgid".
	 */
	public void receiveMessage(Context ctx, String from, String text) {
		EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, from, getCurrentUser());
		message.addBody(new TextMessageBody(text));
		getConversation(from).addMessage(message);
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(ctx.getPackageName());
		intent.putExtra("from", from);
		intent.putExtra("msgid", message.getMsgId());
		ctx.sendOrderedBroadcast(intent, null);
	}

	/** Forgets everything: the process starts afresh (called by EMChat.init). */
	synchronized void reset() {
		conversationsByUser.clear();
		connectionListeners.clear();
		currentUser = null;
	}
}
