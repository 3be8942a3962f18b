/*
 * Runs the launch splash: after a version check it decides whether to refresh the stored user
 * profile, then opens MainActivity. onCreate reads the saved uuid and user_id and records the
 * start time. The version-check callback calls init, which either waits out the splash time or,
 * for a logged-in chat session, posts uuid and customer id to the server and caches the returned
 * user fields in preferences. Every path ends in runnable, which replaces this screen with
 * MainActivity; start and sleepTime make the splash last about two seconds, counting the request.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.weltelor.chenaxiu.model.User;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.utils.VersionUpdateUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

	// 广告图
	@ViewInject(R.id.welcome_picture)
	private ImageView welcome;

	private PackageInfo info = null;

	private SPUtils spUtils;

	private String uuid;

	private Handler handler;
	/**
	 * Minimum splash time in milliseconds, counted from start.
	 */
	private static final int sleepTime = 2000;

	private long start;
	private String customer_id;

	/**
	 * Calling finish() after starting MainActivity removes the splash from the back stack.
	 */
	Runnable runnable = new Runnable() {

		public void run() {

			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences helper is initialised with a Context before the get calls below use it.
		spUtils = SPUtils.getInstance();
		spUtils.init(this);
		PropertyConfigurator.getConfigurator(this).configure();

		handler = new Handler();
		start = System.currentTimeMillis();
		// Empty defaults mean no saved session; init treats an empty uuid that way and goes
		// straight to the delayed navigation.
		uuid = (String) spUtils.get("uuid", "");
		customer_id = (String) spUtils.get("user_id", "");

		// init is reached only through the callback set below, so nothing navigates until
		// VersionUpdateUtils calls it.
		VersionUpdateUtils.getVersionMessage(this, true);
		VersionUpdateUtils.setCallback(new VersionUpdateUtils.CallBack() {

			@Override
			public void callback() {
				init();
			}
		});

	}

	public void init() {
		if (StringUtils.isEmpty(uuid)) {
			handler.postDelayed(runnable, sleepTime);
		} else {
			if (HXSDKHelper.getInstance().isLogined()) {
				// 预先加载所有会话
				EMChatManager.getInstance().loadAllConversations();
				Log.i("sumu", "环信已经自动登录" + HXSDKHelper.getInstance().getHXId());
				updateUserMassage(uuid, customer_id);
			} else {
				// With a stored uuid but no logged-in chat session, the preferences are cleared,
				// so the next launch starts with an empty uuid.
				handler.postDelayed(runnable, sleepTime);
				spUtils.clear();
			}
		}
	}

	/**
	 * WelcomeActivity 更新用户数据
	 * 
	 * @param uuid
	 * @param customerId
	 */
	private void updateUserMassage(String uuid, String customerId) {
		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
		params.put("customerId", customerId);
		AsyncHttpClientHelper.post("https://203.0.113.10/customer/getCustomerByUuid", params,
				new ResponseHandler(WelcomeActivity.this) {
					@Override
					public void onSuccess(String json) {
						
						// Status "1" means the profile came back. Phone, uuid and user_id are
						// always overwritten, but optional fields only when non-empty, so a blank
						// server value keeps the cached one. The whole user is also stored as JSON
						// under user_info.
						if ("1".equals(JsonParse.getStatus(json).get(0))) {
							User user = JsonParse.getObject(json, User.class);
							spUtils.put("phone", user.getMobilePhone());
							spUtils.put("uuid", user.getAccessUuid() + "");
							spUtils.put("user_id", user.getCustomerId() + "");
							if (!StringUtils.isEmpty(user.getCarBrand())) {
								spUtils.put("car_brand", user.getCarBrand());
							}
							if (!StringUtils.isEmpty(user.getCarSerie())) {
								spUtils.put("carSerie", user.getCarSerie());
							}
							if (!StringUtils.isEmpty(user.getAvatar())) {
								spUtils.put("user_avatar_id", user.getAvatar());
							}
							if (!StringUtils.isEmpty(user.getUserName())) {
								spUtils.put("username", user.getUserName());
							}
							if (!StringUtils.isEmpty(user.getNickName())) {
								spUtils.put("user_nickname", user.getNickName());
							}
							if (!StringUtils.isEmpty(user.getCarLogoUrl())) {
								spUtils.put("car_logo", user.getCarLogoUrl());
							}
							spUtils.put("user_info",
									JSON.toJSONString(user));
							Log.i("sumu",
									"用户数据更新成功" + user.toString());
						}else if("-1".equals(JsonParse.getStatus(json).get(0))){
							// Status "-1" shows dialog(), and the navigation below is still
							// scheduled afterwards.
							dialog();
						}
						// Waits out the rest of the splash: if the request took 600 ms, runnable
						// is posted after 2000 - 600 = 1400 ms, and at 2000 ms or more it is
						// posted at once. The time is read twice, so the delay can differ slightly
						// from the checked value.
						if (sleepTime - (System.currentTimeMillis() - start) > 0) {
							handler.postDelayed(runnable, sleepTime
									- (System.currentTimeMillis() - start));
						} else {
							handler.post(runnable);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						// A failed request still leaves the splash at once, after the base
						// handler's own failure handling.
						handler.post(runnable);
					}
				});

	}

	/**
	 * WelcomeActivity 查询用户是否有未完成的故障需求，然后更新用户数据
	 */
	public void getOpenningTrouble() {

		RequestParams params = new RequestParams();
		// Reads uuid and user_id from preferences here, while updateUserMassage below is given the
		// values loaded in onCreate.
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/order/getOpeningTrouble", params,
				new ResponseHandler(WelcomeActivity.this) {

					@Override
					public void onSuccess(String json) {
						Log.i("sumu", "查看用户是否有未完成的故障需求" + "------>" + json);
						// Any status except "-1" goes on to the profile refresh; "-1" calls only
						// dialog(), so this path schedules no navigation itself.
						if ("1".equals(JsonParse.getStatus(json).get(0)))// 说明有故障需求
						{
							updateUserMassage(uuid, customer_id);
						} else if ("-1".equals(JsonParse.getStatus(json).get(0))) {
							dialog();
						}else
						{
							updateUserMassage(uuid, customer_id);
						}
					}

				});

	}


}
