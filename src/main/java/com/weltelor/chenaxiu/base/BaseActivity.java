/*
 * Serves as a base for app screens. onCreate records screen metrics, injects views, registers with
 * EventBus and the ActivityManager stack, prepares SPUtils and the loading dialog, and loads the
 * last stored location. Resume and pause report the page to MobclickAgent and tell EMChatManager
 * the activity resumed; onDestroy undoes the EventBus and stack registration. It also hides the
 * keyboard on taps outside a focused EditText, raises chat notifications, shows a forced re-login
 * dialog, and provides chat helpers that insert or update a ChatUser row and then open
 * ChatActivity. Subclasses read fields set in onCreate, so they need super.onCreate to run first.
 */
package com.weltelor.chenaxiu.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.ChatActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.model.ChatUser;
import com.weltelor.chenaxiu.model.TechnicianUser;
import com.weltelor.chenaxiu.utils.ActivityManager;
import com.weltelor.chenaxiu.utils.HXCommonUtils;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.widget.LoadingDialog;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaseActivity extends Activity {
    public static final Logger _log = LoggerFactory.getLogger(BaseActivity.class);
	public SPUtils spUtils;
	public LoadingDialog loadingDialog;
	public BaseApplication application;
	public ActivityManager activityManager;// activity管理
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected float mDensity;
	public Context context;
	public String base_url;
	public String currentCity;
	public String currentAddress;
	public Double currentLatitude;
	public Double currentLongitude;
	public Float currentRadius;
	protected NotificationManager notificationManager;
    /**
     * This value is both the PendingIntent request code and the notification id, so each new
     * message notification replaces the previous one.
     */
    private static final int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		mDensity = metric.density;
		
		ViewUtils.inject(this);
		application = (BaseApplication) getApplication();
		// Registration is paired with unregister in onDestroy. EventBus needs at least one onEvent
		// method here, which the empty onEventMainThread below supplies.
		EventBus.getDefault().register(this);
		activityManager = ActivityManager.getInstance();
		activityManager.pushOneActivity(this);
		notificationManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		base_url = getResources().getString(R.string.base_url);
		spUtils = SPUtils.getInstance();
		spUtils.init(this);
		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
		
		context = this;
		
		// 1.1定位部分
		currentCity = (String) spUtils.getLocation("current_city", "");
		currentAddress = (String) spUtils.getLocation("current_address", "");
		// Coordinates are stored as strings and parsed here, so a missing value becomes 0.0
		// through the "0" default. The radius is stored as a Float and is cast directly.
		currentLatitude = Double.valueOf((String) spUtils.getLocation("latitude", "0"));
		currentLongitude = Double.valueOf((String) spUtils.getLocation("longitude", "0"));
		currentRadius = (Float) spUtils.getLocation("RADIUS", (float)0.0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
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
		// Undoing both registrations stops EventBus and the activity stack from holding a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		activityManager.popOneActivity(this);
	}

	public void showLoadingDialog(boolean canceledtouch) {
		// The isShowing checks make repeated show or dismiss calls harmless.
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.setCanceledOnTouchOutside(canceledtouch);
				loadingDialog.show();
			}
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 
	 * 处理软键盘的方法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch of a gesture is checked, and the event is always passed on to super
		// so the tap still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				// 隐藏软键盘
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断触摸点是否在焦点输入框之外
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText counts. For a box at window position (20,100) sized 200x50, a
		// touch hides the keyboard unless 20<x<220 and 100<y<150. The comparisons are strict, so a
		// touch exactly on the edge also hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			boolean judge = (event.getX() > left && event.getX() < right && event
					.getY() > top && event.getY() < bottom);
			if (judge) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * hide the soft keyboard
	 */
	public static void hideSoftInput(Activity mContext, View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is only touched when the input method is active and a view is given; a null
		// view is ignored.
		if (imm.isActive() && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Activity mContext, View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive() && view != null) {
			imm.showSoftInput(view, 0);
		}
	}
	
	/**
	 * 环信聊天提示通知
	 * @param message
	 */
	protected void notifyNewMessage(EMMessage message) {
		//程序在前台时推送通知消息
		if(EasyUtils.isAppRunningForeground(this)){
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(getApplicationInfo().icon)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true);
			String ticker = HXCommonUtils.getMessageDigest(message, this);
			String st = getResources().getString(R.string.expression);
			if (message.getType() == EMMessage.Type.TXT) {
				// Text messages have each bracketed token of two or three characters replaced by
				// the expression string, so "hi[abc]" becomes "hi" followed by that string.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
			} else if (message.getType() == EMMessage.Type.FILE) {
				ticker = "【文件】";
			} else if (message.getType() == EMMessage.Type.IMAGE) {
				ticker = "【图片】";
			} else if (message.getType() == EMMessage.Type.LOCATION) {
				ticker = "【位置】";
			} else if (message.getType() == EMMessage.Type.VIDEO) {
				ticker = "【视频】";
			} else if (message.getType() == EMMessage.Type.VOICE) {
				ticker = "【语音】";
			}else {
				ticker = "【其他】";
			}
			
			// The sender's nickname attribute is preferred; when it is missing the
			// EaseMobException branch falls back to the user name.
			try {
				mBuilder.setTicker(message.getStringAttribute("nickname")+": "+ticker);
			} catch (EaseMobException e) {
				mBuilder.setTicker(message.getUserName()+": "+ticker);
			}
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// FLAG_ONE_SHOT lets this pending intent be used only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();
			notificationManager.notify(notifiId, notification);
		}
	}
	
	/**
	 * Left empty so registration has a handler; subclasses override it to receive PostedEvent on
	 * the main thread.
	 */
	public void onEventMainThread(PostedEvent event){
		
	}
	
	/**
	 * 弹出登录提示框
	 */
	public void dialog() {
		PayAlertDialog dialog = new PayAlertDialog.Builder(this).setTitle("通知").setContent("该账号已在其他设备登录过，请重新登录")
						.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {

							@Override
							public void onClick(Dialog dialog, int which) {
								dialog.dismiss();
								// All stored preferences are cleared before RegisterActivity
								// opens; MainActivity.class is then passed to popOtherActivity.
								spUtils.clear();
								Intent intent = new Intent(BaseActivity.this,
										RegisterActivity.class);
								startActivity(intent);
								activityManager.popOtherActivity(MainActivity.class);
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
    //######以下聊天需要的方法####
    
    public void chat(String target, DbUtils db,String name, String photo,boolean isTeach,String mobilePhone) {
		// A null target does nothing at all: no database write and no chat screen.
		if (target != null) {
			try {
				// ChatUser rows are matched by imUser, and a row is updated when found or saved
				// when not. Null name or photo become empty strings, and a photo gets the size
				// suffix. The phone is written only for technicians, so an existing row keeps its
				// old phone otherwise. A DbException is only printed, and the chat still opens.
				ChatUser chatUser = db.findFirst(Selector.from(ChatUser.class).where("imUser", "=", target));
				if (chatUser != null) {
					chatUser.setImUser(target);
					chatUser.setNickName(name == null ? "" : name);
					chatUser.setAvatar(photo == null ? "" : photo+"!w128h128");
					if (isTeach) {
						chatUser.setPhone(mobilePhone);
					}
					db.update(chatUser);
				} else {
					ChatUser _chatUser = new ChatUser();
					_chatUser.setImUser(target);
					_chatUser.setNickName(name == null ? "" : name);
					_chatUser.setAvatar(photo == null ? "" : photo+"!w128h128");
					if (isTeach) {
						_chatUser.setPhone(mobilePhone);
					}
					db.save(_chatUser);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", target);
			intent.putExtra("isTech", isTeach);
			startActivity(intent);
		}
	}
    
  //点击技师，聊天
  	public void chat(TechnicianUser techUser,DbUtils db) {
  		try {
			ChatUser chatUser = db.findFirst(Selector.from(ChatUser.class).where("imUser", "=", techUser.getImUserName()));
			if (chatUser != null) {
				chatUser.setImUser(techUser.getImUserName());
				chatUser.setNickName(techUser.getName() != null ? techUser.getName() : "");
				// Unlike the other overload, the photo is URL-encoded as UTF-8 and joined to the
				// image prefix. UTF-8 is always supported, so the encoding catch is not reached in
				// practice.
				chatUser.setAvatar(techUser.getPhoto() != null ? techUser.getImgPrefix()+ URLEncoder.encode(techUser.getPhoto(),"UTF-8") + "!w128h128" : "");
				chatUser.setPhone(techUser.getMobilePhone());
				db.update(chatUser);
			}else {
				ChatUser _chatUser = new ChatUser();
				_chatUser.setImUser(techUser.getImUserName());
				_chatUser.setNickName(techUser.getName() != null ? techUser.getName() : "");
				_chatUser.setAvatar(techUser.getPhoto() != null ? techUser.getImgPrefix()+ URLEncoder.encode(techUser.getPhoto(),"UTF-8") + "!w128h128" : "");
				_chatUser.setPhone(techUser.getMobilePhone());
				db.save(_chatUser);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
  		// The chat opens as a technician chat even when the database step failed.
  		Intent intent = new Intent(this, ChatActivity.class);
  		intent.putExtra("userId", techUser.getImUserName());
  		intent.putExtra("isTech", true);
  		startActivity(intent);
  	}
    
}
