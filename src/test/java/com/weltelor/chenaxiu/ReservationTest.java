/*
 * Drives the reservation screens end to end under a 2000dp-tall screen configuration. It changes,
 * marks and cancels shop reservations. It checks that a time picked in one popup changes only the
 * reservation its own screen edits, and that a recycled row for a cancelled order drops the old
 * status and buttons. Most tests log in, open AppointRecordAcitivuty and reach its two lists
 * through the view pager. They then check the outcome in the server's order records, not only on
 * screen. The last test listens on the default EventBus for the PostedEvent the time dialog sends.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.example.datetimewheel.TimeShowDialogUtil;
import com.weltelor.chenaxiu.activity.AppointRecordAcitivuty;
import com.weltelor.chenaxiu.activity.BookActivity;
import com.weltelor.chenaxiu.activity.DetailActivity;
import com.weltelor.chenaxiu.activity.ExpertAppointActivity;
import com.weltelor.chenaxiu.activity.FactoryListActivity;
import com.weltelor.chenaxiu.adapter.AppointShopAdapter;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.PostedEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/** My reservations: a shop reservation's time is changed, the confirmed one is marked as arrived, one is cancelled. */
@Config(qualifiers = "h2000dp")
public class ReservationTest extends AppTest {

	/**
	 * Each step looks its row up again by its status text, because a change can relabel or move
	 * rows. Order 8 is the pending reservation and order 9 the confirmed one, judging by which
	 * order each step then checks on the server.
	 */
	@Test
	public void shopReservationTimeChangedArrivedAndCancelled() throws Exception {
		logIn();
		final AppointRecordAcitivuty appoint = open(AppointRecordAcitivuty.class);
		((RadioGroup) appoint.findViewById(R.id.radiogroup_myappoint)).getChildAt(1).performClick();
		waitFor("the shop reservations", () -> shown(shopList(appoint)).contains("预约已确认"));
		// The expert list must have rows too, because the header check below reads child 0 of both
		// lists.
		waitFor("the expert reservations", () -> list(appoint, 0).getChildCount() > 0);
		// each list has a header of its own: one View cannot sit in two lists
		assertSame(list(appoint, 0), list(appoint, 0).getChildAt(0).getParent());
		assertSame(shopList(appoint), shopList(appoint).getChildAt(0).getParent());
		// The old time is kept so the wait below can tell when the server has stored a new one.
		long before = server.order(8).getLongValue("reservationTime");

		// On a pending row the update button opens the time popup.
		row(shopList(appoint), " [预约中]").findViewById(R.id.appoint_shop_update).performClick();
		// The Calendar pickDay returns must equal the stored time to the millisecond, so the popup
		// sends exactly the day and time picked.
		Calendar later = pickDay(popup(), 2);
		popup().findViewById(R.id.sure_for_appointment).performClick();
		waitFor("the new time", () -> server.order(8).getLongValue("reservationTime") != before);
		assertEquals(later.getTimeInMillis(), server.order(8).getLongValue("reservationTime"));

		// On a confirmed row the same update button asks whether the car has arrived at the shop,
		// instead of opening the time popup.
		row(shopList(appoint), " [预约已确认]").findViewById(R.id.appoint_shop_update).performClick();
		confirm("你确定到店了吗？");
		waitFor("the arrival", () -> server.order(9).getIntValue("orderState") == 7);
		waitFor("the list to show it", () -> shown(shopList(appoint)).contains("已到店，请到我的维修界面操作"));
		// After the arrival, the pending row left is order 8; its cancel button also asks for
		// confirmation first.
		row(shopList(appoint), " [预约中]").findViewById(R.id.appoint_shop_cancel).performClick();
		confirm("你确定要取消该订单吗？");
		// The cancel counts as done once no pending row is listed; the server then holds state -1
		// for order 8.
		waitFor("the cancel", () -> !shown(shopList(appoint)).contains(" [预约中]"));
		assertEquals(-1, server.order(8).getIntValue("orderState"));
	}

	/** A time picked in one screen's popup is acted on by that screen only, not by those behind it. */
	@Test
	public void pickedTimeMovesOnlyTheReservationItsScreenChanges() throws Exception {
		logIn();
		// Publishing a repair request leads to the shop list; clicking position 1 opens that
		// shop's detail, where a reservation is made one day ahead.
		FactoryListActivity shops = publish(repairRequest());
		((ListView) shops.findViewById(R.id.listview_factory)).performItemClick(null, 1, 0);
		DetailActivity detail = follow(shops, DetailActivity.class);
		click(detail, R.id.repair_appoint);
		pickDay(popup(), 1);
		popup().findViewById(R.id.sure_for_appointment).performClick();
		waitFor("the reservation", () -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		// The order count after the new reservation serves two checks: a later time change must
		// add no order, and the newest order's id equals this count.
		final int orders = server.list("orders").size();

		final AppointRecordAcitivuty appoint = open(AppointRecordAcitivuty.class);
		waitFor("the shop reservations", () -> shown(shopList(appoint)).contains("预约已确认"));
		row(shopList(appoint), " [预约中]").findViewById(R.id.appoint_shop_update).performClick(); // the new one, listed first
		Calendar later = pickDay(popup(), 2);
		popup().findViewById(R.id.sure_for_appointment).performClick();
		answered();
		assertEquals(orders, server.list("orders").size());
		assertEquals(later.getTimeInMillis(), server.order(orders).getLongValue("reservationTime"));

		list(appoint, 0).getAdapter().getView(1, null, list(appoint, 0)).findViewById(R.id.appoint_update).performClick(); // 王建国, pending
		// The expert row's update button opens ExpertAppointActivity, whose time field takes a
		// third day through the same popup layout.
		ExpertAppointActivity form = follow(appoint, ExpertAppointActivity.class);
		click(form, R.id.appoint_time);
		Calendar other = pickDay(popup(), 3);
		popup().findViewById(R.id.sure_for_appointment).performClick();
		answered();
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm分").format(other.getTime()), text(form, R.id.appoint_time));
		// The shop reservation still holds its earlier time, so the expert screen's pick reached
		// only its own form.
		assertEquals(later.getTimeInMillis(), server.order(orders).getLongValue("reservationTime"));
	}

	/** A cancelled reservation in a row last used by one still booked: neither that status nor its actions. */
	@Test
	public void cancelledReservationRowOffersNoActions() {
		Order cancelled = order(8);
		cancelled.setOrderState(-1);
		AppointShopAdapter rows = new AppointShopAdapter(Arrays.asList(order(8), cancelled), RuntimeEnvironment.getApplication(), null);
		// Row 1 is built on the view made for row 0, as a ListView does when it recycles rows, so
		// anything the booked order set on that view must be reset.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals("", text(row, R.id.appoint_shop_status));
		assertEquals(View.GONE, row.findViewById(R.id.layout_appoint_shop).getVisibility());
	}

	/** The time dialog hands the time picked on, naming the screen that opened it. */
	@Test
	public void timeDialogHandsOnThePickedTime() {
		// BookActivity only opens the dialog; the event must carry it back under "from".
		BookActivity screen = open(BookActivity.class);
		Posted listener = new Posted();
		// The listener is removed in finally, so a failing step does not leave it registered on
		// the shared default bus for later tests.
		EventBus.getDefault().register(listener);
		try {
			TimeShowDialogUtil.createTimeDialog(screen, true);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Pickers and values pair by index. For example, 2030, 5, 20, 9, 30 set year, month,
			// day, hour and minute, and the dialog must report them as 2030-05-20 09:30, so the
			// month picker takes 5 for May.
			int[] pickers = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute }, picked = { 2030, 5, 20, 9, 30 };
			for (int i = 0; i < pickers.length; i++) {
				((NumberPicker) dialog.findViewById(pickers[i])).setValue(picked[i]);
			}
			// The assertions that follow need no wait, so the event has been delivered by the time
			// the click returns.
			dialog.findViewById(R.id.buttonsure).performClick();
		} finally {
			EventBus.getDefault().unregister(listener);
		}
		// Exactly one event must arrive, and it must be marked as a time event.
		assertTrue(listener.events.size() == 1 && listener.events.get(0).getEvent("time"));
		assertEquals("2030-05-20 09:30", listener.events.get(0).get("time"));
		assertSame(screen, listener.events.get(0).get("from"));
	}

	/** Keeps the events posted while it is registered. */
	public static class Posted {
		/**
		 * Filled on the main thread and read only after the listener is unregistered.
		 */
		final List<PostedEvent> events = new ArrayList<PostedEvent>();

		/**
		 * EventBus finds this handler by its onEventMainThread name and its PostedEvent parameter.
		 */
		public void onEventMainThread(PostedEvent event) {
			events.add(event);
		}
	}

	/** Waits until no screen shows its loading dialog: every request sent has its answer. */
	private static void answered() throws Exception {
		// Dialogs that were shown and have since closed count as answered; any dialog still
		// showing keeps the wait going.
		waitFor("the answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static ListView shopList(AppointRecordAcitivuty appoint) {
		return list(appoint, 1);
	}

	/**
	 * Page 0 holds the expert reservations and page 1 the shop ones. Both pages use the same list
	 * id, so the list is looked up inside the chosen page's view.
	 */
	private static ListView list(AppointRecordAcitivuty appoint, int page) {
		ViewGroup pager = (ViewGroup) appoint.findViewById(R.id.viewpager__myappoint);
		return (ListView) pager.getChildAt(page).findViewById(R.id.listview_my_appoint);
	}
}
