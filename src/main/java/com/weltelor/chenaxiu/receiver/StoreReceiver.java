/*
 * Receives push messages and routes each pass-through payload by the numeric "pushType" extra. In
 * the foreground the payload becomes an EventBus event. In the background, order-related types
 * first fetch the order over HTTP and then raise a system notification that opens the matching
 * detail screen. When registration completes, the push registration id is posted to the server
 * along with the stored uuid and user_id. All notifications here share request code 99 and
 * notification id 1, so each new one replaces the one before it.
 */
package com.weltelor.chenaxiu.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.activity.AppointRecordAcitivuty;
import com.weltelor.chenaxiu.activity.ClearBillDetailActivity;
import com.weltelor.chenaxiu.activity.OilListActivity;
import com.weltelor.chenaxiu.activity.PreviousBillDetailActivity;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.ActivityManager;
import com.weltelor.chenaxiu.utils.HttpRequst;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.utils.Utility;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreReceiver extends PushMessageReceiver {

	private static final Logger _log = LoggerFactory
			.getLogger(StoreReceiver.class);
	
	/**
	 * Key used to read the dispatch number from the message extras.
	 */
	private String pushType = "pushType";
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage msg) {
		super.onReceivePassThroughMessage(context, msg);
		Log.i("pushlog", "透传消息------->" + msg.toString());
		Map<String,String> extras=msg.getExtra();
		// Integer.parseInt throws NumberFormatException when the extra is missing (null) or not
		// numeric, and it is not caught in this method.
		int type=Integer.parseInt(extras.get(pushType));
		switch (type) {
		case 0:
			// Each case acts only when the first status entry equals "1". Putting the literal
			// first avoids a NullPointerException if that entry is null.
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				try {
					// The content is parsed again as a JSON object and its "content" field is read
					// as an int. If that field is missing or not an int, a JSONException is logged
					// and no event is posted.
					EventBus.getDefault().post(new PostedEvent().putEvent("push_shop").add("shop_id",new JSONObject(msg.getContent()).getInt("content")));
				} catch (JSONException e) {
					_log.error(e,e);
				}
			}
			break;
		case 1:
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				try {
					// When Utility.isBackground returns true, the open PreviousBillDetailActivity
					// is popped first, and then the order is fetched asynchronously. Flag 1 later
					// selects that activity as the notification target.
					if(Utility.isBackground(context)){
						ActivityManager.getInstance().popOneActivity(PreviousBillDetailActivity.class);
						getOrderDetail(context, new JSONObject(msg.getContent()).getInt("content"), "你有一个新的预检单已经生成",1);
					}else{
						EventBus.getDefault().post(new PostedEvent().putEvent("precheck_succeed").add("orderId",new JSONObject(msg.getContent()).getInt("content")));
					}
				} catch (JSONException e) {
					_log.error(e, e);
				}
			}
			break;
		case 2:
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				try {
					// Same flow as case 1, but it pops ClearBillDetailActivity, and flag 2 makes
					// getOrderDetail open the settlement detail screen.
					if(Utility.isBackground(context)){
						ActivityManager.getInstance().popOneActivity(ClearBillDetailActivity.class);
						getOrderDetail(context, new JSONObject(msg.getContent()).getInt("content"), "你有一个新的结算单已经生成",2);
					}else{
						EventBus.getDefault().post(new PostedEvent().putEvent("clear_bill_succeed").add("orderId", new JSONObject(msg.getContent()).getInt("content")));
					}
				} catch (JSONException e) {
					_log.error(e, e);
				}
			}
			break;
		// Types 3, 5, 8, 9 and any other unlisted number reach the default branch and are ignored.
		case 4:
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				showNotify(context, "你有一个加油订单被取消！");
			}
			break;
			
		// Types 6, 7 and 10 only post an event carrying fixed message text; they never raise a
		// notification.
		case 6:
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				EventBus.getDefault().post(new PostedEvent().putEvent("expert_appoint_sured").add("appoint", "你有一个技师预约被确认"));
			}
			break;
		case 7:
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				EventBus.getDefault().post(new PostedEvent().putEvent("expert_appoint_completed").add("appoint", "你有一个技师预约已完成"));
			}
			break;
		case 10:
			if ("1".equals(JsonParse.getStatus(msg.getContent()).get(0))) {
				EventBus.getDefault().post(new PostedEvent().putEvent("shop_appoint_completed").add("appoint", "你有一个门店预约已确认"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNotificationMessageClicked(Context arg0, MiPushMessage msg) {
		super.onNotificationMessageClicked(arg0, msg);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage msg) {
		super.onNotificationMessageArrived(context, msg);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage msg) {
		super.onCommandResult(context, msg);
		Log.v("pushlog", "onCommandResult is called. " + msg.toString());
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage msg) {
		super.onReceiveRegisterResult(context, msg);
		Log.v("pushlog", "onReceiveRegisterResult is called. " + msg.toString());
		// Sends the registration id to the server as soon as registration reports back.
		bindDeviceId(context, MiPushClient.getRegId(context));
	}

	public void bindDeviceId(final Context context, String regId) {
		SPUtils sp = SPUtils.getInstance();
		sp.init(context);
		// Returns without a request if either stored uuid or user_id is empty, so binding happens
		// only once both values are saved.
		if (StringUtils.isEmpty((String) sp.get("uuid", ""))
				|| StringUtils.isEmpty((String) sp.get("user_id", ""))) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", (String) sp.get("uuid", ""));
		params.addBodyParameter("customerId", (String) sp.get("user_id", ""));
		params.addBodyParameter("deviceId", regId);
		HttpRequst.sendPost(context, "https://203.0.113.10/customer/bindDeviceId",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only a "1" status is logged. Any other status is silently ignored and
						// never retried.
						if ("1".equals(JsonParse.getStatus(arg0.result).get(0))) {
							Log.i("pushlog", "小米推送regId发给服务器成功");
						} 
					}

					@Override
					public void onFailure(HttpException e, String arg1) {
						// Network failures are reported through MobclickAgent and not retried.
						MobclickAgent.reportError(context, e);
					}
				}, params);
	}
	
	
	/**
	 * Posts uuid, customerId and orderId (sent as a decimal string) to fetch one order. On a "1"
	 * status it builds a notification whose tap opens PreviousBillDetailActivity when flag is 1
	 * and ClearBillDetailActivity for any other flag, carrying the parsed Order as the "order"
	 * extra.
	 */
	public void getOrderDetail(final Context context, int orderId,final String content,final int flag) {
		SPUtils sp = SPUtils.getInstance();
		sp.init(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", (String) sp.get("uuid", ""));
		params.addBodyParameter("customerId", (String) sp.get("user_id", ""));
		params.addBodyParameter("orderId", orderId + "");
		HttpRequst.sendPost(context, "https://203.0.113.10/order/getOrderDetail",
				new RequestCallBack<String>() {
					private Intent intent;
					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if ("1".equals(JsonParse.getStatus(arg0.result).get(0))) {
							Order order = JsonParse.getObject(arg0.result,
									Order.class);
							NotificationCompat.Builder builder = new NotificationCompat.Builder(
									context);
							if(flag==1){
								intent = new Intent(context,
										PreviousBillDetailActivity.class);
							}else{
								intent = new Intent(context,
										ClearBillDetailActivity.class);
							}
							intent.putExtra("order", order);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// FLAG_UPDATE_CURRENT replaces the extras of any existing pending
							// intent with the same request code and target, so a tap delivers the
							// latest order. FLAG_ONE_SHOT lets that pending intent fire only once.
							PendingIntent pendingIntent = PendingIntent
									.getActivity(
											context,
											99,
											intent,
											PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentText(content)
									.setContentTitle("车哪修")
									.setContentIntent(pendingIntent)
									.setSmallIcon(R.drawable.ic_launcher);
							builder.setAutoCancel(true);
							builder.setSound(Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.new_bill));
							NotificationManager manager = (NotificationManager) context
									.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
							// Id 1 is shared with showNotify and showAppoint, so this notification
							// replaces any earlier one shown from this receiver.
							manager.notify(1, builder.build());
						} 
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MobclickAgent.reportError(context, arg0);
					}
				}, params);
	}
	
	/**
	 * Raises a notification that opens OilListActivity with no extras, so a pending intent reused
	 * through FLAG_ONE_SHOT alone still leads to the same screen.
	 */
	private void showNotify(Context context,String content){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Intent intent = new Intent(context, OilListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 99,
				intent, PendingIntent.FLAG_ONE_SHOT);
		builder.setContentText(content).setContentTitle("车哪修")
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setSound(Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.new_bill));
		NotificationManager manager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manager.notify(1, builder.build());
	}
	
	/**
	 * Same layout as showNotify, but a tap opens AppointRecordAcitivuty. Because it also uses id
	 * 1, it replaces whichever notification is currently shown.
	 */
	private void showAppoint(Context context,String content){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Intent intent = new Intent(context, AppointRecordAcitivuty.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 99,
				intent, PendingIntent.FLAG_ONE_SHOT);
		builder.setContentText(content).setContentTitle("车哪修")
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setSound(Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.new_bill));
		NotificationManager manager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		manager.notify(1, builder.build());
	}

}
