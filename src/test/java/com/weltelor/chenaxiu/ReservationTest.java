package com.weltelor.chenaxiu;

import static com.weltelor.chenaxiu.OrderLifecycleTest.confirm;
import static com.weltelor.chenaxiu.OrderLifecycleTest.row;
import static com.weltelor.chenaxiu.OrderLifecycleTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.weltelor.chenaxiu.activity.AppointRecordAcitivuty;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** My reservations: a shop reservation's time is changed, the confirmed one is marked as arrived, one is cancelled. */
@Config(qualifiers = "h2000dp")
public class ReservationTest extends AppTest {

	@Test
	public void shopReservationTimeChangedArrivedAndCancelled() throws Exception {
		logIn();
		final AppointRecordAcitivuty appoint = open(AppointRecordAcitivuty.class);
		((RadioGroup) appoint.findViewById(R.id.radiogroup_myappoint)).getChildAt(1).performClick();
		waitFor("the shop reservations", () -> shown(shopList(appoint)).contains("预约已确认"));
		// each list has a header of its own: one View cannot sit in two lists
		assertSame(list(appoint, 0), list(appoint, 0).getChildAt(0).getParent());
		assertSame(shopList(appoint), shopList(appoint).getChildAt(0).getParent());
		long before = server.order(8).getLongValue("reservationTime");

		row(shopList(appoint), " [预约中]").findViewById(R.id.appoint_shop_update).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View sure = popup.getContentView().findViewById(R.id.sure_for_appointment);
		sure.performClick();
		assertEquals("预约时间必须大于当前时间！", ShadowToast.getTextOfLatestToast());
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 2);
		CalendarPickerView calendar = (CalendarPickerView) popup.getContentView().findViewById(R.id.calendar);
		int month = later.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 0 : 1;
		day(calendar.getAdapter().getView(month, null, calendar), "" + later.get(Calendar.DAY_OF_MONTH)).performClick();
		sure.performClick();
		waitFor("the new time", () -> server.order(8).getLongValue("reservationTime") != before);
		assertEquals(later.getTimeInMillis() / 60000, server.order(8).getLongValue("reservationTime") / 60000, 1);

		row(shopList(appoint), " [预约已确认]").findViewById(R.id.appoint_shop_update).performClick();
		confirm("你确定到店了吗？");
		waitFor("the arrival", () -> server.order(9).getIntValue("orderState") == 7);
		waitFor("the list to show it", () -> shown(shopList(appoint)).contains("已到店，请到我的维修界面操作"));
		row(shopList(appoint), " [预约中]").findViewById(R.id.appoint_shop_cancel).performClick();
		confirm("你确定要取消该订单吗？");
		waitFor("the cancel", () -> !shown(shopList(appoint)).contains(" [预约中]"));
		assertEquals(-1, server.order(8).getIntValue("orderState"));
	}

	private static ListView shopList(AppointRecordAcitivuty appoint) {
		return list(appoint, 1);
	}

	private static ListView list(AppointRecordAcitivuty appoint, int page) {
		ViewGroup pager = (ViewGroup) appoint.findViewById(R.id.viewpager__myappoint);
		return (ListView) pager.getChildAt(page).findViewById(R.id.listview_my_appoint);
	}

	private static View day(View v, String day) {
		if (v instanceof CalendarCellView && ((CalendarCellView) v).isCurrentMonth()
				&& ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals(day)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = day(((ViewGroup) v).getChildAt(i), day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
