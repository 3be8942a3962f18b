/*
 * Sends shop-side pushes into the app as MiPush broadcasts and checks what each one leads to.
 * While the app is in front, a push can raise a dialog on the home screen or refresh a screen that
 * is already open. In the background it posts a notification that opens the order. The `push`
 * helper builds each message and delivers it through the MiPush receive action and permission.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.weltelor.chenaxiu.activity.ClearBillDetailActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.PreviousBillDetailActivity;
import com.weltelor.chenaxiu.activity.WaitCarDialog;
import com.weltelor.chenaxiu.model.Order;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Pushes from the shop's side reach the app through the MiPush receiver. */
public class PushTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void precheckPushOpensDialogOnHomeAndItsDetail() throws Exception {
		logIn();
		final MainActivity main = open(MainActivity.class);
		// Push type 1 for order 2 shows a dialog on the home screen. Confirming it opens that
		// order's precheck detail.
		push(1, 2);
		confirm("预检单已经生成，请查看");
		waitFor("the precheck screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		final PreviousBillDetailActivity precheck = follow(main, PreviousBillDetailActivity.class);
		waitFor("its items", () -> shown(precheck.findViewById(R.id.listview_precheck)).contains("全合成机油4L"));
		// the shop revises it while its screen is open
		server.revisePrecheck(2, 150, JSONArray.parseArray("[{\"itemName\":\"刹车片\",\"partName\":\"前刹车片\",\"troubleDetail\":\"刹车片：磨损到极限\"}]"));
		push(1, 2);
		waitFor("the new total", () -> text(precheck, R.id.tv_total_charge).equals("230.00"));
		String items = shown(precheck.findViewById(R.id.listview_precheck));
		assertTrue(items, items.contains("前刹车片") && !items.contains("全合成机油4L"));
	}

	@Test
	public void washShowsComingSoonAndCloses() throws Exception {
		MainActivity main = home();
		click(main, R.id.btn_wash);
		WaitCarDialog wash = follow(main, WaitCarDialog.class);
		View close = wash.findViewById(R.id.btn_close);
		// The close control responds to the touch pair, not to `performClick`, so the test
		// dispatches ACTION_DOWN and ACTION_UP.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertTrue(wash.isFinishing());
	}

	@Test
	public void statementPushInBackgroundNotifies() throws Exception {
		logIn();
		// The activity manager shows this package as a background process, so statement pushes
		// post a notification instead of a dialog.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		push(2, 11);
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(notifications).size() == 1);
		// a second statement before the first is tapped: the notification opens the second order
		push(2, 3);
		// The second statement must replace the order in the first notification slot. Waiting
		// until it names order 3 proves that the first notification does not still point at order
		// 11.
		waitFor("the second notification", () -> order(shadowOf(notifications).getAllNotifications().get(0).contentIntent) == 3);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent detail = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ClearBillDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Opening the notification's saved intent shows order 3's statement total.
		final ClearBillDetailActivity bill = open(ClearBillDetailActivity.class, detail);
		waitFor("the statement", () -> text(bill, R.id.total_money_).equals("950.00"));
	}

	private static int order(PendingIntent intent) {
		// The order id comes from the `Order` carried as the "order" extra of the intent saved in
		// the `PendingIntent`.
		return ((Order) shadowOf(intent).getSavedIntent().getSerializableExtra("order")).getOrderId();
	}

	private void push(int type, int orderId) throws InterruptedException {
		Thread.sleep(600); // the home screen drops an event within 500 ms of its last one (Utility.isFastClick)
		MiPushMessage message = new MiPushMessage();
		// The push body uses the server's envelope, with status "1" and the order id as `content`.
		// The push type travels as the `pushType` extra string.
		message.setContent("{\"status\":\"1\",\"message\":\"\",\"content\":" + orderId + "}");
		message.setExtra(Collections.singletonMap("pushType", "" + type));
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message), app.getPackageName() + ".permission.MIPUSH_RECEIVE");
		// Runs the receiver and whatever it posts before the caller checks the result.
		idle();
	}
}
