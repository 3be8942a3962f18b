/*
 * Application subclass that keeps a static handle to itself and starts the map, chat and push SDKs
 * once when the process starts. It forwards storage of the chat account and chat logout to
 * HXSDKHelper, and holds an in-memory appointment oil bill count.
 */
package com.weltelor.chenaxiu.base;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

public class BaseApplication extends Application {

	// 小米推送的 AppID / AppKey（占位值）
	public static final String APP_ID = "0000000000000000000";
	public static final String APP_KEY = "0000000000000";

	/**
	 * Set in onCreate, so getInstance returns null if it is read before the Application has been
	 * created.
	 */
	private static BaseApplication instance;

	// 当前环信用户的昵称
	public static String currentUserNick = "";

	// 预约加油订单数
	private int appointmentOilBillNum;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 百度地图
		SDKInitializer.initialize(this);
		// 环信
		HXSDKHelper.getInstance().onInit(this);
		// 小米推送
		MiPushClient.registerPush(this, APP_ID, APP_KEY);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 环信用户名
	 */
	public void setUserName(String username) {
		// Only stores the id through HXSDKHelper and does not log in. It depends on
		// HXSDKHelper.onInit having already run, which onCreate guarantees.
		HXSDKHelper.getInstance().setHXId(username);
	}

	/**
	 * 环信密码
	 */
	public void setPassword(String password) {
		HXSDKHelper.getInstance().setPassword(password);
	}

	/**
	 * 退出环信登录，成功后回调 callback（可为 null）
	 */
	public void logout(EMCallBack callback) {
		HXSDKHelper.getInstance().logout(callback);
	}

	/**
	 * The count is a plain field that is never persisted, so it starts at 0 again whenever the
	 * process restarts.
	 */
	public int getAppointmentOilBillNum() {
		return appointmentOilBillNum;
	}

	public void setAppointmentOilBillNum(int appointmentOilBillNum) {
		this.appointmentOilBillNum = appointmentOilBillNum;
	}
}
