/*
 * A base class for Robolectric tests that drive the app against a local StubServer. Before each
 * test it starts the server on a free port and points the base_url system property at it. It also
 * resets static state so each test starts as a new process would. After each test it tears down
 * every activity opened through open, then stops the server. The helpers chain screens: open
 * starts activities, follow opens what one started, and waitFor pumps the main looper until
 * asynchronous answers arrive. Readers such as shown, items and row turn view trees into text for
 * assertions.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.squareup.timessquare.CalendarCellView;
import com.weltelor.chenaxiu.activity.FactoryListActivity;
import com.weltelor.chenaxiu.activity.HomeActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.activity.RegisterActivity;
import com.weltelor.chenaxiu.activity.RepairCarDialog;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.controller.HXSDKHelper;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Each test gets the backend stand-in, freshly seeded, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	/**
	 * Every controller built by open, so stopServer can pause, stop and destroy them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server choose a free port, which port() reports.
		server = StubServer.start(0);
		System.setProperty("base_url", "http://127.0.0.1:" + server.port() + "/");
		// as in a new process: the preferences singleton gets this test's application, the click debounce starts afresh
		reset(SPUtils.class, "spUtils", null);
		reset(Utility.class, "lastClickTime", 0L);
		SPUtils.getInstance().init(RuntimeEnvironment.getApplication());
	}

	private static void reset(Class<?> cls, String name, Object value) throws Exception {
		// Passing null to set means only static fields can be reset this way. setAccessible lets
		// it reach private fields.
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void stopServer() {
		// A teardown failure is swallowed, so one failing activity does not stop the others or the
		// server.
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		server.stop();
	}

	/** Logs in as the seeded customer, as RegisterActivity leaves the preferences. */
	protected void logIn() {
		SPUtils sp = SPUtils.getInstance();
		sp.put("uuid", "seed-uuid-0001");
		sp.put("user_id", "1");
		sp.put("phone", "13800138000");
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Opens a screen of the repair order, handed the order as the app hands it on. */
	protected <T extends Activity> T open(Class<T> cls, int orderId) {
		// The order comes from the server's seeded data through order(orderId), so the screen sees
		// the same values the server holds.
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("order", order(orderId)));
	}

	/** Opens the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns. A second follow on the same
		// activity gets the next started intent, or fails on null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + " to start, got " + next,
				next != null && next.getComponent().getClassName().equals(cls.getName()));
		return open(cls, next);
	}

	/** The class name of the activity the given one started last. */
	protected static String started(Activity from) {
		// This also removes the intent, so calling started and then follow on the same activity
		// will not find it.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		// Running the looper after the click lets its posted effects land before the caller
		// asserts.
		idle();
	}

	protected static void idle() {
		// Runs only the tasks already due on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, where the app's HTTP answers arrive, and its clock until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s of real time. Each round moves the looper's clock 100 ms, runs what
		// is due and checks the condition. Between rounds, a 20 ms real sleep gives background
		// threads and the server time to answer. A condition that is already true returns after
		// the first round.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// ------------------------------------------------------------ steps and reads shared by the area tests

	/** The app starts with the seeded customer's saved chat account. */
	protected static void logInToChat() {
		BaseApplication.getInstance().setUserName("c13800138000");
		BaseApplication.getInstance().setPassword("im138000");
		// The user name and password are set before onInit, so the chat helper starts with them
		// already in place.
		HXSDKHelper.getInstance().onInit(RuntimeEnvironment.getApplication());
	}

	/** On the sign-in screen: types the phone, asks for a code and types the code the server sent. */
	protected void enterCode(RegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.telephone, phone);
		click(reg, R.id.again_send);
		waitFor("the code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the server's record for this phone. That happens only after the
		// success toast shows the request reached it.
		type(reg, R.id.validate_code, server.lastAuthCode(phone));
	}

	/** On the car screen: the brand at this position, then the first series and the first model. */
	protected static void pickCar(Activity car, int brand) {
		((ListView) car.findViewById(R.id.listview)).performItemClick(null, brand, brand);
		idle();
		// Both clicks hit row 0 of listview2, with the looper run after each. The first click's
		// work therefore finishes before the second picks from the list as it then stands.
		for (int i = 0; i < 2; i++) {
			((ListView) car.findViewById(R.id.listview2)).performItemClick(null, 0, 0);
			idle();
		}
	}

	/** The home screen, once it shows the located city. */
	protected MainActivity home() throws Exception {
		final MainActivity main = open(MainActivity.class);
		// Any non-empty text on submit_bt counts as the city being located.
		waitFor("the located city", () -> text(main, R.id.submit_bt).length() > 0);
		return main;
	}

	/** Home, repair, 修车: the repair request screen. */
	protected HomeActivity repairRequest() throws Exception {
		MainActivity main = home();
		click(main, R.id.btn_repair);
		RepairCarDialog categories = follow(main, RepairCarDialog.class);
		click(categories, R.id.btn_repair);
		return follow(categories, HomeActivity.class);
	}

	/** Publishes the request: the nearby shops. */
	protected FactoryListActivity publish(final HomeActivity home) throws Exception {
		click(home, R.id.text_sure);
		// peekNextStartedActivity leaves the intent in place, so follow can still take it
		// afterwards.
		waitFor("the shop list", () -> shadowOf(home).peekNextStartedActivity() != null);
		return follow(home, FactoryListActivity.class);
	}

	/** The repair order as the app receives it. */
	protected Order order(int orderId) {
		return server.order(orderId).toJavaObject(Order.class);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits for the dialog with this text and presses its positive button. */
	protected static void confirm(final String text) throws Exception {
		// The latest dialog must be showing, and its visible texts must contain the text. The
		// positiveButton id pressed next is the one PayAlertDialog's layout uses.
		waitFor("the dialog " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity to, Activity finished) {
		// Delivers the finished activity's start intent, result code and result data to the
		// starting activity, as onActivityResult would.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The content of the popup window shown last. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks the day this many days ahead in the calendar of the date popup; the day, at the time the popup shows. */
	protected static Calendar pickDay(View popup, int daysAhead) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysAhead);
		ListView calendar = (ListView) popup.findViewById(R.id.calendar);
		// Adapter row 0 is taken as the current month and row 1 as the next, so daysAhead must
		// stay within next month. Five days ahead from the 29th lands in row 1.
		int month = day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 0 : 1;
		dayCell(calendar.getAdapter().getView(month, null, calendar), day.get(Calendar.DATE)).performClick();
		// The time is split on the full-width colon, so a text like "9：30" gives hour 9 and minute
		// 30.
		String[] time = text(popup, R.id.time_for_appointment).split("：");
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0);
		// Seconds and milliseconds are zeroed, so the result is exact to the minute.
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private static View dayCell(View v, int date) {
		// Only cells of the month being shown match, so days with the same number from
		// neighbouring months are skipped. The search is depth-first, the first match wins, and
		// the result is null if nothing matches.
		if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
				&& ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals("" + date)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = dayCell(((ViewGroup) v).getChildAt(i), date);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The marker views on a map (their tag is their Marker). */
	protected static List<View> markers(View map) {
		List<View> found = new ArrayList<View>();
		for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
			// Only direct children of the map are checked, not deeper descendants.
			if (((ViewGroup) map).getChildAt(i).getTag() instanceof Marker) {
				found.add(((ViewGroup) map).getChildAt(i));
			}
		}
		return found;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the view with the id in (or being) the given view. */
	protected static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The texts of the visible text views in the tree: " [a] [b]". */
	protected static String shown(View v) {
		StringBuilder out = new StringBuilder();
		shown(v, out);
		return out.toString();
	}

	private static void shown(View v, StringBuilder out) {
		// An invisible or gone view is skipped together with all its children. Empty texts add
		// nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			shown(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The texts of every item of the list, as its adapter makes them. */
	protected static String items(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row for every item, so rows that are
			// not laid out are included too.
			shown(list.getAdapter().getView(i, null, list), out);
		}
		return out.toString();
	}

	/** The laid-out row of the list (or of the record list in the view) whose texts hold this text. */
	protected static View row(View in, String text) {
		ListView list = in instanceof ListView ? (ListView) in : (ListView) in.findViewById(R.id.listview_record);
		// Only rows currently laid out as children are searched, so rows scrolled off screen are
		// not found. The first match wins, and a miss fails listing every shown text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in" + shown(list));
	}

	/** Item i of a shop list, after its header. */
	protected static View shop(Activity a, int list, int i) {
		ListView rows = (ListView) a.findViewById(list);
		// Position 0 is the header, so item i is at adapter position i+1.
		return rows.getAdapter().getView(i + 1, null, rows);
	}
}
