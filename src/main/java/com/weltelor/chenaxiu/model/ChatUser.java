/*
 * Plain record of a chat contact with an id, chat user, nickname, avatar and phone. Unlike the
 * other models it does not extend BaseModel, so it is not Serializable.
 */
package com.weltelor.chenaxiu.model;

/**
 * 聊天对象（本地数据库表，主键 id）
 */
public class ChatUser {

	private int id;
	private String imUser;
	private String nickName;
	private String avatar;
	private String phone;

	public void setImUser(String imUser) {
		this.imUser = imUser;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
