/*
 * Drives the app's chat screens through Robolectric: signing in from the home screen, opening a
 * chat from a shop's detail page, from the bill screens or from a technician row, sending and
 * receiving messages, and reading the conversation history. signIn keeps the home activity in the
 * field home, so tests can later click its history button or read its call image, and closeHome
 * tears it down after each test. The receive tests push messages in through
 * EMChatManager.receiveMessage. They then check which screen shows each message and whether the
 * NotificationManager shadow recorded a notification.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.weltelor.chenaxiu.activity.ChatActivity;
import com.weltelor.chenaxiu.activity.ChatAllHistoryActivity;
import com.weltelor.chenaxiu.activity.ClearBillDetailActivity;
import com.weltelor.chenaxiu.activity.DetailActivity;
import com.weltelor.chenaxiu.activity.ExpertConsultActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.PayActivity;
import com.weltelor.chenaxiu.activity.PreviousBillDetailActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.weltelor.chenaxiu.model.Factory;
import com.weltelor.chenaxiu.model.Order;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Chat with shops and technicians on the chat stand-in. */
public class ChatTest extends AppTest {

	/**
	 * Shop name that the detail page for factory id 1 shows; shopChat waits for it before tapping,
	 * and the chat title and the history row are both expected to carry it.
	 */
	private static final String SHOP = "黄浦快修汽车服务中心";
	/**
	 * Set only by signIn, so it stays null in tests that sign in with logIn instead, which is why
	 * closeHome checks it.
	 */
	private ActivityController<MainActivity> home;

	@After
	public void closeHome() {
		// After signIn the controller ends resumed, so pause, stop and destroy run in lifecycle
		// order from there.
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	/** A new user on the home screen signs in; the home screen then logs in to chat. */
	private MainActivity signIn() throws Exception {
		// setup() takes the home activity to resumed and pause() then puts it in the background
		// while the register screen is driven; it is resumed only after the chat reports logged
		// in.
		home = Robolectric.buildActivity(MainActivity.class).setup().pause();
		final RegisterActivity register = open(RegisterActivity.class);
		enterCode(register, "13800138000");
		click(register, R.id.bt_login);
		// The register login finishes asynchronously; the test goes on only once HXSDKHelper
		// reports the chat session as logged in.
		waitFor("the chat login", () -> HXSDKHelper.getInstance().isLogined());
		home.resume();
		return home.get();
	}

	/**
	 * Puts a Factory carrying only id 1 in the extra "factory", waits until the page has loaded
	 * the shop name, taps submit and returns the ChatActivity that tap started.
	 */
	private ChatActivity shopChat() throws Exception {
		Factory factory = new Factory();
		factory.setFactoryId(1);
		final DetailActivity detail = open(DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("factory", factory));
		waitFor("the shop", () -> SHOP.equals(text(detail, R.id.tv_store_name)));
		click(detail, R.id.submit_bt);
		return follow(detail, ChatActivity.class);
	}

	/** The messages of a chat, or the conversations of the history. */
	private static String messages(Activity a) {
		// ChatActivity and ChatAllHistoryActivity both keep their list under R.id.list, so one
		// helper reads either; the tests compare an empty list with "".
		return items((ListView) a.findViewById(R.id.list));
	}

	/**
	 * Types into the message box and taps send, then calls idle before the caller reads the
	 * screen.
	 */
	private static void send(ChatActivity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		idle();
	}

	@Test
	public void shopChatOpensWithItsName() throws Exception {
		signIn();
		ChatActivity chat = shopChat();
		// A shop chat is titled with the shop name and, unlike a technician chat, hides the call
		// button.
		assertEquals(SHOP, text(chat, R.id.name));
		assertEquals(View.GONE, chat.findViewById(R.id.imgBtn_call).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void billScreensChatWithTheirShop() throws Exception {
		signIn();
		// Order 2 is read once so its factory name is the expected chat title of every bill
		// screen, each of which is opened for the same id 2.
		Order order = order(2);
		// Three different bill screens, each with its own submit button leading to a chat; the
		// unchecked cast lets one open call take any of them.
		Class<?>[] bills = {PreviousBillDetailActivity.class, ClearBillDetailActivity.class, PayActivity.class};
		for (Class<?> cls : bills) {
			Activity bill = open((Class<Activity>) cls, 2);
			click(bill, R.id.submit_bt);
			assertEquals(order.getFactory().getFactoryName(), text(follow(bill, ChatActivity.class), R.id.name));
		}
		// signed out of chat, the shop chat of the bill asks to log in again
		EMChatManager.getInstance().logout();
		// With the chat logged out, the same tap shows the expiry toast and starts
		// RegisterActivity instead of a chat.
		Activity pay = open(PayActivity.class, 2);
		click(pay, R.id.submit_bt);
		assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(RegisterActivity.class.getName(), started(pay));
	}

	/** 修车咨询: 咨询 with the first technician. */
	private ChatActivity technicianChat() throws Exception {
		final ExpertConsultActivity consult = open(ExpertConsultActivity.class);
		final ListView list = (ListView) consult.findViewById(R.id.listview_appointExpert);
		// The adapter holds one item more than there are technicians (ExpertTest compares count
		// minus one with the technician total), so a count above 1 means one technician has loaded
		// and index 1 is the first of them.
		waitFor("the technicians", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// getView with a null convertView builds a fresh row; its consult button is clicked
		// directly rather than through the ListView.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.expert_consult).performClick();
		return follow(consult, ChatActivity.class);
	}

	private static Bitmap image(Activity a, int id) {
		// Both ImageViews must hold a BitmapDrawable; any other drawable makes the cast throw
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void technicianChatOpensWithNameAndCall() throws Exception {
		// The home activity is kept to compare its call image and to open the history later.
		MainActivity main = signIn();
		ChatActivity chat = technicianChat();
		assertEquals("王建国", text(chat, R.id.name));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.imgBtn_call).getVisibility());
		// the call button has its own image, not the home screen's expert tile
		assertFalse(image(chat, R.id.imgBtn_call).sameAs(image(main, R.id.btn_call)));
		// opened again from the history, the chat still knows its technician
		send(chat, "请问今天能修吗");
		// The message sent above puts this conversation into the history, so item 0 there is the
		// technician chat.
		click(main, R.id.im_history);
		ChatAllHistoryActivity history = follow(main, ChatAllHistoryActivity.class);
		((ListView) history.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, follow(history, ChatActivity.class).findViewById(R.id.imgBtn_call).getVisibility());
	}

	@Test
	public void messageSentSignedOutOfChatShowsAsNotSent() throws Exception {
		// logIn sets no home controller, so closeHome does nothing here; the chat is logged out
		// before the technician chat opens.
		logIn();
		EMChatManager.getInstance().logout();
		ChatActivity chat = technicianChat();
		send(chat, "请问今天能修吗");
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// A failed send leaves the message list empty rather than listing the message.
		assertEquals("", messages(chat));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' heights as text really measures
	public void typedMessageShowsAndHeadsTheHistory() throws Exception {
		MainActivity main = signIn();
		ChatActivity chat = shopChat();
		// A message of spaces only is not added to the list.
		send(chat, "   ");
		assertEquals("", messages(chat));
		send(chat, "请问今天能修吗");
		assertTrue(messages(chat), messages(chat).contains("请问今天能修吗"));
		// A successful send clears the input box.
		assertEquals("", text(chat, R.id.et_sendmessage));

		click(main, R.id.im_history);
		ChatAllHistoryActivity history = follow(main, ChatAllHistoryActivity.class);
		assertTrue(messages(history), messages(history).contains("[" + SHOP + "] [请问今天能修吗]"));
		// the rows take their layout's height (70dp)
		final ListView list = (ListView) history.findViewById(R.id.list);
		waitFor("the laid-out rows", () -> list.getChildCount() > 0);
		// The expected pixel height is 70dp times density: 70 px at density 1.0, 140 px at 2.0,
		// within 0.5 px for rounding.
		assertEquals(70 * history.getResources().getDisplayMetrics().density, list.getChildAt(0).getHeight(), 0.5);
		// a message from another shop arrives while the history shows: it heads the list, unread
		EMChatManager.getInstance().receiveMessage(history, "shop_2", "洗车八折");
		idle();
		String rows = messages(history);
		// The list text starts with an unread count of one, and shop_2's row comes before the
		// shop's row, so the newest conversation heads the list.
		assertTrue(rows, rows.startsWith(" [1] ") && rows.indexOf("[shop_2] [洗车八折]") < rows.indexOf(SHOP));
		((ListView) history.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Item 0 is now shop_2's conversation, so its chat is titled with the peer id shop_2.
		assertEquals("shop_2", text(follow(history, ChatActivity.class), R.id.name));
	}

	@Test
	public void chatAccountIsKeptUntilLogout() throws Exception {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		HXSDKHelper.getInstance().onInit(app); // the app starts again
		// The restored chat user is the phone number prefixed with c, without a new sign-in.
		assertEquals("c13800138000", EMChatManager.getInstance().getCurrentUser());
		// After the app-level logout, a fresh onInit must not restore the chat session.
		BaseApplication.getInstance().logout(null);
		HXSDKHelper.getInstance().onInit(app);
		assertFalse(HXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void peerMessageShowsInTheOpenChatOnly() throws Exception {
		signIn();
		ChatActivity chat = shopChat();
		Context app = RuntimeEnvironment.getApplication();
		// The open shop chat must show this shop_1 message, and no notification may be posted for
		// it.
		EMChatManager.getInstance().receiveMessage(app, "shop_1", "下午三点可以");
		idle();
		assertTrue(messages(chat), messages(chat).contains("下午三点可以"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// another peer's message is not this chat's: the home screen notifies it
		EMChatManager.getInstance().receiveMessage(app, "shop_2", "洗车八折");
		idle();
		assertFalse(messages(chat).contains("洗车八折"));
		// Exactly one notification, the one for shop_2's message.
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void peerMessageOnHomeRaisesNotification() throws Exception {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		EMChatManager.getInstance().receiveMessage(app, "shop_1", "您的车已修好");
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) is the first posted notification; its ticker joins peer and text with a colon,
		// and its content intent opens MainActivity.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("shop_1: 您的车已修好", n.tickerText.toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
