/*
 * Exercises the technician consultation screens against the test server: listing technicians and
 * their comments, booking a technician from the home banner, changing, cancelling and rating
 * reservations, the booking form's input checks, and how three adapters rebind reused rows.
 * bookingForm and pickTomorrowAt drive the booking form, expertList reads the private technician
 * list of the records screen by reflection, and item finds a row by the text it shows. Stored
 * effects are checked through server.list and server.techReservation, tying each UI action to the
 * reservation saved on the server.
 */
package com.weltelor.chenaxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.weltelor.chenaxiu.activity.AppointEvaluateActivity;
import com.weltelor.chenaxiu.activity.AppointRecordAcitivuty;
import com.weltelor.chenaxiu.activity.ExpertAppointActivity;
import com.weltelor.chenaxiu.activity.ExpertAppointmentListActivity;
import com.weltelor.chenaxiu.activity.ExpertCommentListActivity;
import com.weltelor.chenaxiu.activity.ExpertConsultActivity;
import com.weltelor.chenaxiu.activity.MainActivity;
import com.weltelor.chenaxiu.adapter.AppointExpertRecordAdapter;
import com.weltelor.chenaxiu.adapter.ExpertAdapter;
import com.weltelor.chenaxiu.adapter.ExpertCommentAdapter;
import com.weltelor.chenaxiu.model.FactoryTechnician;
import com.weltelor.chenaxiu.model.TechnicianReservation;
import com.weltelor.chenaxiu.model.TechnicianUserComment;
import com.weltelor.chenaxiu.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Expert consultation: technicians, booking, changing, cancelling and rating reservations, comments (chat: ChatTest). */
public class ExpertTest extends AppTest {

	@Test
	public void callButtonListsTechniciansAndTheirComments() throws Exception {
		logIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.btn_call);
		ExpertConsultActivity consult = follow(main, ExpertConsultActivity.class);
		ListView list = list(consult, R.id.listview_appointExpert);
		// The adapter holds one item more than technicians, so count minus one is the three
		// technicians.
		assertEquals(3, list.getAdapter().getCount() - 1);
		// the service icon sits at the right of the title bar, clear of the back arrow
		View service = consult.findViewById(R.id.right_image);
		// The icon's right edge equals its parent's width, so it sits flush at the right of the
		// title bar.
		assertEquals(((View) service.getParent()).getWidth(), service.getRight());
		// item returns a freshly built row, so the comment link is clicked on that detached view,
		// not on a row on screen.
		View wang = item(list, "王建国");
		assertTrue(shown(wang).contains("大众,奥迪,斯柯达"));
		wang.findViewById(R.id.txt_comment_expert_consult).performClick();
		ExpertCommentListActivity comments = follow(consult, ExpertCommentListActivity.class);
		ListView commentList = list(comments, R.id.listview_expert_comment);
		// Two comments, again with one extra adapter item.
		assertEquals(2, commentList.getAdapter().getCount() - 1);
		assertTrue(shown(item(commentList, "小明")).contains("讲解很细致，问题一次就解决了"));
	}

	@Test
	public void bannerBooksTechnicianForPickedTimeAndPhoneThenItIsPending() throws Exception {
		logIn();
		ExpertAppointActivity form = bookingForm("陈志强");
		// picked holds the chosen day at 10:30:00.000, to be compared with the stored
		// milliseconds.
		Calendar picked = pickTomorrowAt(form, 10, 30);
		type(form, R.id.consult_question, "发动机异响");
		type(form, R.id.customName, "小明");
		type(form, R.id.connect_tel, "13912345678");
		click(form, R.id.consult_sure);
		// The booking is sent asynchronously; the form finishes once it has been accepted.
		waitFor("the booking", () -> form.isFinishing());
		assertEquals("预约技师成功，请等待技师回应", ShadowToast.getTextOfLatestToast());
		List<JSONObject> all = server.list("techReservations");
		// The new booking is the last stored reservation; technician id 3 is the one booked here,
		// and the phone typed into the form is stored as mobile.
		JSONObject booked = all.get(all.size() - 1);
		assertEquals(3, booked.getIntValue("technicianId"));
		assertEquals("13912345678", booked.getString("mobile"));
		assertEquals("修车", booked.getString("reservationProject"));
		assertEquals(picked.getTimeInMillis(), booked.getLongValue("reservationTime"));
		// The records screen then lists the booking with its technician, pending state and phone.
		String shown = shown(item(expertList(open(AppointRecordAcitivuty.class)), "发动机异响"));
		assertTrue(shown, shown.contains("陈志强") && shown.contains("预约中") && shown.contains("13912345678"));
	}

	@Test
	public void pendingReservationIsChangedThenCancelled() throws Exception {
		logIn();
		AppointRecordAcitivuty records = open(AppointRecordAcitivuty.class);
		ListView list = expertList(records);
		// The update button of this pending reservation opens the booking form prefilled with its
		// technician.
		item(list, "冷车启动抖动").findViewById(R.id.appoint_update).performClick();
		ExpertAppointActivity form = follow(records, ExpertAppointActivity.class);
		assertEquals("王建国", text(form, R.id.expert_name));
		Calendar picked = pickTomorrowAt(form, 15, 0);
		type(form, R.id.consult_question, "冷车启动抖动，怠速不稳");
		click(form, R.id.consult_sure);
		waitFor("the change", () -> form.isFinishing());
		assertEquals("修改预约成功，请等待技师回应", ShadowToast.getTextOfLatestToast());
		// Reservation 1 is the one changed: its problem text and time now match the form.
		assertEquals("冷车启动抖动，怠速不稳", server.techReservation(1).getString("problemDesc"));
		assertEquals(picked.getTimeInMillis(), server.techReservation(1).getLongValue("reservationTime"));
		// The form's result is passed back to the records screen before waiting for its list to
		// show the changed text.
		returnResult(records, form);
		waitFor("the changed row", () -> items(list).contains("怠速不稳"));

		item(list, "怠速不稳").findViewById(R.id.appoint_cancel).performClick();
		// Cancelling needs the confirm dialog's positive button; the stored status then becomes 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("the cancelled row", () -> shown(item(list, "怠速不稳")).contains("你已取消预约"));
		assertEquals(2, server.techReservation(1).getIntValue("status"));
	}

	@Test
	public void completedReservationIsRatedThenShowsItsRating() throws Exception {
		logIn();
		AppointRecordAcitivuty records = open(AppointRecordAcitivuty.class);
		ListView list = expertList(records);
		// For a completed reservation the same update button opens the rating screen instead of
		// the booking form.
		item(list, "空调不制冷").findViewById(R.id.appoint_update).performClick();
		AppointEvaluateActivity rate = follow(records, AppointEvaluateActivity.class);
		((RatingBar) rate.findViewById(R.id.rb_evaluate_technology_grade_for_appoint)).setRating(4);
		((RatingBar) rate.findViewById(R.id.rb_evaluate_service_grade_for_appoint)).setRating(5);
		type(rate, R.id.et_evaluate_edittext_for_appoint, "很好");
		click(rate, R.id.evaluate_sure_for_appoint);
		// A two-character comment is refused with the minimum-length toast; the seven-character
		// one below is accepted.
		assertEquals("评价不能少于5个字", ShadowToast.getTextOfLatestToast());
		type(rate, R.id.et_evaluate_edittext_for_appoint, "很快找到了漏点");
		click(rate, R.id.evaluate_sure_for_appoint);
		waitFor("the rating", () -> rate.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Rating moves reservation 4 to status 5, and its row then shows it as rated.
		assertEquals(5, server.techReservation(4).getIntValue("status"));
		returnResult(records, rate);
		waitFor("the rated row", () -> shown(item(list, "空调不制冷")).contains("已评价"));

		// Opened again, the rating screen loads the saved scores and text and hides the submit
		// button.
		item(list, "空调不制冷").findViewById(R.id.appoint_update).performClick();
		AppointEvaluateActivity view = follow(records, AppointEvaluateActivity.class);
		final RatingBar technical = (RatingBar) view.findViewById(R.id.rb_evaluate_technology_grade_for_appoint);
		// The saved scores load asynchronously, so the technical score is awaited before the
		// others are read.
		waitFor("the saved rating", () -> technical.getRating() == 4f);
		assertEquals(5f, ((RatingBar) view.findViewById(R.id.rb_evaluate_service_grade_for_appoint)).getRating(), 0);
		assertEquals("很快找到了漏点", text(view, R.id.et_evaluate_edittext_for_appoint));
		assertEquals(View.GONE, view.findViewById(R.id.evaluate_sure_for_appoint).getVisibility());
		// a saved half score shows half a star
		item(list, "刹车异响").findViewById(R.id.appoint_update).performClick();
		AppointEvaluateActivity rated = follow(records, AppointEvaluateActivity.class);
		// The comment text appearing marks the saved rating as loaded; the service score must then
		// show as 4.5 stars.
		waitFor("the saved comment", () -> text(rated, R.id.et_evaluate_edittext_for_appoint).length() > 0);
		assertEquals(4.5f, ((RatingBar) rated.findViewById(R.id.rb_evaluate_service_grade_for_appoint)).getRating(), 0);
	}

	@Test
	public void bookingRefusesPastTimeMissingQuestionAndWrongPhone() throws Exception {
		logIn();
		ExpertAppointActivity form = bookingForm("李明");
		// The count taken before the attempts shows that no refused booking reached the server.
		int before = server.list("techReservations").size();
		type(form, R.id.consult_question, "空调异味");
		click(form, R.id.consult_sure);
		// No time has been picked yet, so the time check fails first.
		assertEquals("预约时间必须大于当前时间！", ShadowToast.getTextOfLatestToast());
		pickTomorrowAt(form, 9, 0);
		// With a valid time, an empty question is refused next.
		type(form, R.id.consult_question, "");
		click(form, R.id.consult_sure);
		assertEquals("请简要描述你的问题", ShadowToast.getTextOfLatestToast());
		type(form, R.id.consult_question, "空调异味");
		type(form, R.id.customName, "小明");
		// Ten digits, one short of a mobile number, is refused.
		type(form, R.id.connect_tel, "1381234567");
		click(form, R.id.consult_sure);
		assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		assertEquals(before, server.list("techReservations").size());
	}

	@Test
	public void reusedRowsShowNothingOfTheReservationCommentOrTechnicianBefore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TechnicianReservation booked = new TechnicianReservation();
		booked.setStatus(1);
		booked.setReservationTime(new Date());
		booked.setMobile("13912345678");
		booked.setProblemDesc("发动机异响");
		booked.setReservationProject("修车");
		booked.setTechnicianAddress("上海市黄浦区福州路1号");
		TechnicianReservation bare = new TechnicianReservation();
		bare.setStatus(1);
		// Each adapter binds item 1, set almost empty, into the row first built for item 0; every
		// field must be cleared instead of keeping item 0's values.
		View row = reused(new AppointExpertRecordAdapter(Arrays.asList(booked, bare), context, null));
		for (int id : new int[] { R.id.appoint_time, R.id.my_tel, R.id.appoint_content, R.id.appoint_project, R.id.expert_address }) {
			// Every one of these fields of the reused reservation row must be empty.
			assertEquals("", text(row, id));
		}
		User customer = new User();
		customer.setNickName("小明");
		TechnicianUserComment rated = new TechnicianUserComment();
		rated.setCustomer(customer);
		rated.setCreatedOn(new Date());
		rated.setComment("讲解很细致");
		rated.setServiceScore(4f);
		rated.setTechnicalScore(5f);
		row = reused(new ExpertCommentAdapter(Arrays.asList(rated, new TechnicianUserComment()), context));
		assertEquals("", shown(row));
		// The reused rating bar resets to 0 instead of keeping item 0's score.
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.ratingbar_grade_for_expert)).getRating(), 0);
		FactoryTechnician named = new FactoryTechnician();
		named.setTechnicianName("赵师傅");
		named.setProfile("高级技师");
		// The technician row likewise shows no text of the named technician once reused for an
		// empty one.
		assertEquals("", shown(reused(new ExpertAdapter(Arrays.asList(named, new FactoryTechnician()), context, ""))));
	}

	/** From the home banner to the booking form of the named technician. */
	private ExpertAppointActivity bookingForm(String technician) throws Exception {
		MainActivity main = open(MainActivity.class);
		// The banner page tagged 1 leads to the technician list.
		main.findViewById(R.id.view_pager).findViewWithTag(1).performClick();
		ExpertAppointmentListActivity experts = follow(main, ExpertAppointmentListActivity.class);
		// The named technician's row is found by text and its book button opens the booking form.
		item(list(experts, R.id.listview_appointExpert), technician).findViewById(R.id.appoint_expert_bt).performClick();
		return follow(experts, ExpertAppointActivity.class);
	}

	/** Picks tomorrow in the form's calendar popup and the given time on its clock. */
	private Calendar pickTomorrowAt(Activity form, int hour, int minute) {
		// Opens the time popup, picks the day one ahead, sets the clock and confirms, then idles
		// so the form has taken the value.
		click(form, R.id.appoint_time);
		View popup = popup();
		// pickDay returns the Calendar of the picked day; its time fields are then set to match
		// the clock.
		Calendar day = pickDay(popup, 1);
		TimePicker clock = (TimePicker) popup.findViewById(R.id.timePicker);
		clock.setCurrentHour(hour);
		clock.setCurrentMinute(minute);
		popup.findViewById(R.id.sure_for_appointment).performClick();
		idle();
		// Overwrites hour, minute and second, then milliseconds, so the result equals the exact
		// stored time: tomorrow at 10:30 gives 10:30:00.000, not the current seconds.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** The technician tab of "my appointments", once loaded. */
	private ListView expertList(AppointRecordAcitivuty records) throws Exception {
		// listviewExpert is a private field, read by reflection; renaming it makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field f = AppointRecordAcitivuty.class.getDeclaredField("listviewExpert");
		f.setAccessible(true);
		final ListView list = (ListView) f.get(records);
		// A count above 1 means at least one reservation beyond the extra item.
		waitFor("the technician reservations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	private static ListView list(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		// Same wait as expertList: more than the one extra item means real rows have loaded.
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** Item 1 bound to the row that item 0 was shown in first, as a list reuses its rows. */
	private static View reused(BaseAdapter adapter) {
		// The inner call builds a new row for item 0; passing it as convertView makes the adapter
		// rebind it to item 1, as a ListView does when scrolling. Null parents are passed as
		// nothing is attached.
		return adapter.getView(1, adapter.getView(0, null, null), null);
	}

	/** A fresh view of the list row showing the given text. */
	private static View item(ListView list, String text) {
		// Each row is rebuilt with no convertView, so the result is detached; the first row whose
		// shown text contains the search text is returned.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shown(v).contains(text)) {
				return v;
			}
		}
		// The failure message lists every row's text so the mismatch can be seen.
		throw new AssertionError("no row with " + text + " in" + items(list));
	}
}
