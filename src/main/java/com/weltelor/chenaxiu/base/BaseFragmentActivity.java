/*
 * Activity base whose onCreate injects annotated views, registers with EventBus, pushes the
 * activity onto the ActivityManager stack, and reads the last saved location. onDestroy undoes
 * both the EventBus registration and the stack push. onResume and onPause report page timing to
 * MobclickAgent, and onResume also notifies the chat manager. Each activity owns one
 * LoadingDialog, plus a dialog whose confirm button clears saved preferences and opens the
 * register page.
 */
package com.weltelor.chenaxiu.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.utils.ActivityManager;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.widget.LoadingDialog;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 使用 fragment 的页面的基类，与 BaseActivity 相同
 */
public class BaseFragmentActivity extends FragmentActivity {
	public SPUtils spUtils;
	public LoadingDialog loadingDialog;
	public ActivityManager activityManager;// activity管理
	public Context context;
	public Double currentLatitude;
	public Double currentLongitude;
	public Float currentRadius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		activityManager = ActivityManager.getInstance();
		// Pushed here and popped in onDestroy, so the stack holds each activity from its creation
		// until its destruction.
		activityManager.pushOneActivity(this);

		spUtils = SPUtils.getInstance();
		spUtils.init(this);
		// Each activity creates its own dialog with itself as the context, so show and dismiss
		// only affect this screen's dialog.
		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);

		context = this;

		// 定位部分
		currentLatitude = Double.valueOf((String) spUtils.getLocation("latitude", "0"));
		// Coordinates are read as Strings and parsed. The fallback "0" yields 0.0, while a stored
		// non-numeric string would make Double.valueOf throw NumberFormatException.
		currentLongitude = Double.valueOf((String) spUtils.getLocation("longitude", "0"));
		// The radius is read as a Float, not a String, with 0.0f passed as the fallback. A value
		// of any other type would fail this cast with ClassCastException.
		currentRadius = (Float) spUtils.getLocation("RADIUS", (float) 0.0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		// The page name is the runtime class's simple name, so each subclass is reported as its
		// own page, and onPause ends the same name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Unregistering here balances the register call in onCreate, so EventBus no longer holds
		// this activity or delivers events to it once it is destroyed.
		activityManager.popOneActivity(this);
	}

	public void showLoadingDialog(boolean canceledtouch) {
		// The isShowing check makes repeated calls harmless; canceledtouch only takes effect when
		// the dialog was not already showing.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.setCanceledOnTouchOutside(canceledtouch);
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Declared here, so every subclass has a main-thread PostedEvent handler; a subclass overrides
	 * it to react to posted events.
	 */
	public void onEventMainThread(PostedEvent event) {

	}

	/**
	 * 弹出登录提示框
	 */
	public void dialog() {
		// setCancelable(false) means the dialog can only be closed with its button. Pressing the
		// button clears all SPUtils data, starts RegisterActivity, and calls popOtherActivity with
		// MainActivity.class.
		PayAlertDialog dialog = new PayAlertDialog.Builder(this).setTitle("通知").setContent("该账号已在其他设备登录过，请重新登录")
				.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						spUtils.clear();
						Intent intent = new Intent(BaseFragmentActivity.this, RegisterActivity.class);
						startActivity(intent);
						activityManager.popOtherActivity(MainActivity.class);
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
