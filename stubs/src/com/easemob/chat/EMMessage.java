/*
 * Stand-in for the Easemob chat SDK 2.x EMMessage: one chat message, sent or
 * received, with a body and string attributes. Parcelable in name only: the
 * app reads a command message from an Intent, but no stand-in message is
 * ever put in one, so none is written to a Parcel.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	/**
	 * Never set by the stub, so it stays false; in the Easemob SDK it turns true when the peer's
	 * read acknowledgement arrives.
	 */
	public boolean isAcked;

	private final Type type;
	private final String msgId = UUID.randomUUID().toString();
	private final long msgTime = System.currentTimeMillis();
	private final String from;
	private String to;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Type type, Direct direct, String from, String to) {
		this.type = type;
		this.direct = direct;
		this.from = from;
		this.to = to;
	}

	/** A message to send, from the current user; name the peer with setReceipt. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), null);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	/** The peer: the receiver of a sent message, the sender of a received one. */
	public String getUserName() {
		return direct == Direct.SEND ? to : from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	/** Always a one-to-one chat: the stand-in has no groups. */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", body:" + body + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// never called (see the top comment)
	}
}
