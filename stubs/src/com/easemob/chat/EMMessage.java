/*
 * Stand-in for the Easemob chat SDK 2.x EMMessage: one chat message, sent or
 * received, with a body and string attributes. Parcelable (all its fields are
 * written).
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
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private long msgTime;
	private String from;
	private String to;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	/** A message to send, from the current user; name the peer with setReceipt. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A received message, to the current user. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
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

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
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

	public ChatType getChatType() {
		return chatType;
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

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value != null ? value : defaultValue;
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
		dest.writeString(type.name());
		dest.writeString(chatType.name());
		dest.writeString(direct.name());
		dest.writeString(status.name());
		dest.writeInt(isAcked ? 1 : 0);
		dest.writeString(msgId);
		dest.writeLong(msgTime);
		dest.writeString(from);
		dest.writeString(to);
		if (body instanceof TextMessageBody) {
			dest.writeString("txt");
			dest.writeString(((TextMessageBody) body).getMessage());
		} else if (body instanceof CmdMessageBody) {
			dest.writeString("cmd");
			dest.writeString(((CmdMessageBody) body).action);
		} else {
			dest.writeString(null);
		}
		dest.writeInt(attributes.size());
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			dest.writeString(attribute.getKey());
			dest.writeString(attribute.getValue());
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {

		@Override
		public EMMessage createFromParcel(Parcel source) {
			EMMessage message = new EMMessage(Type.valueOf(source.readString()), null);
			message.chatType = ChatType.valueOf(source.readString());
			message.direct = Direct.valueOf(source.readString());
			message.status = Status.valueOf(source.readString());
			message.isAcked = source.readInt() == 1;
			message.msgId = source.readString();
			message.msgTime = source.readLong();
			message.from = source.readString();
			message.to = source.readString();
			String bodyKind = source.readString();
			if ("txt".equals(bodyKind)) {
				message.body = new TextMessageBody(source.readString());
			} else if ("cmd".equals(bodyKind)) {
				message.body = new CmdMessageBody(source.readString());
			}
			int attributeCount = source.readInt();
			for (int i = 0; i < attributeCount; i++) {
				message.attributes.put(source.readString(), source.readString());
			}
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
