/*
 * Process-wide singleton that initializes the chat SDK and keeps the chat id and password in a
 * private SharedPreferences file. During init it logs in again with any saved pair. onInit must
 * run before any other instance method, because the preferences those methods read and write are
 * created only there. Logout clears the whole file.
 */
package com.weltelor.chenaxiu.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.weltelor.chenaxiu.utils.StringUtils;

/**
 * 环信 SDK 帮助类：初始化、保存登录的环信账号、退出登录
 */
public class HXSDKHelper {

	private static final String PREF_NAME = "hx_user";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PASSWORD = "hx_password";

	private static HXSDKHelper instance;
	/**
	 * Stays null until onInit runs; getHXId, setHXId, setPassword and logout all dereference it.
	 */
	private SharedPreferences preferences;

	private HXSDKHelper() {
	}

	/**
	 * synchronized, so two threads calling it at the same time cannot each create an instance.
	 */
	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// 上次登录过的环信账号自动登录
		String hxId = getHXId();
		String password = preferences.getString(KEY_PASSWORD, null);
		// Login is attempted only when both the id and the password are non-empty. A password that
		// was never saved reads as null and skips the login.
		if (!StringUtils.isEmpty(hxId) && !StringUtils.isEmpty(password)) {
			EMChatManager.getInstance().login(hxId, password, new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	/**
	 * 是否已登录环信
	 */
	public boolean isLogined() {
		// The result comes from the chat SDK's current user, not the saved id, so it can be false
		// while an id is still stored.
		return !StringUtils.isEmpty(EMChatManager.getInstance().getCurrentUser());
	}

	public String getHXId() {
		return preferences.getString(KEY_HX_ID, null);
	}

	public void setHXId(String hxId) {
		// commit writes synchronously, so the call blocks until the file has been saved.
		preferences.edit().putString(KEY_HX_ID, hxId).commit();
	}

	public void setPassword(String password) {
		preferences.edit().putString(KEY_PASSWORD, password).commit();
	}

	/**
	 * 退出环信登录并清除保存的账号，之后回调 callback.onSuccess（callback 可为 null）
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// Clearing removes both the id and the password, so the next onInit will not log in.
		// callback.onSuccess then runs at once on the calling thread.
		preferences.edit().clear().commit();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
